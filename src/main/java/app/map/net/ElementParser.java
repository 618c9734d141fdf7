/*
 * Receives SAX events and hands each element to an ElementHandler found by name, whose callbacks
 * fill the target that getResult returns. startElement pushes the tag, finds a handler and lets
 * its onStart decide whether text is buffered. endElement gives that text to onText, then clears
 * the buffer and pops the tag. startDocument must run first, as it creates the buffer.
 */
package app.map.net;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ElementParser<E> extends ResultHandler
{
	public static interface ElementHandler<E>
	{
		boolean onStart(E el, Attributes attrs);
		void onText(E el, String text);
	}
	
	TagStack tagStack;

	private StringBuilder text = null;
	private boolean collecting = false;
	protected E target = null;

	/**
	 * Tries the bare local name first. Only when that fails and a tag stack is set does it try
	 * stack paths from peekPath(1) up to peekPath(depth - 1), stopping at the first hit. With the
	 * default depth limit of 2, exactly one path is tried.
	 */
	private ElementHandler<E> findHandler(String name)
	{
		ElementHandler<E> handler = getHandler(name);

		if(handler == null && tagStack != null)
		{
			int depth = getDepthLimit();

			for(int i = 1; i < depth; i++)
			{
				String path = tagStack.peekPath(i);
				handler = getHandler(path);

				if(handler != null)
					break;
			}
		}

		return handler;
	}

	@Override
	public Object getResult()
	{
		return target;
	}
	
	public ElementHandler<E> getHandler(String name){ throw null; }
	
	int getDepthLimit(){ return 2; }

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);

		if(collecting)
			text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);

		ElementHandler<E> handler = findHandler(localName);

		if(handler != null)
		{
			try
			{
				handler.onText(target, text.toString());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		collecting = false;
		text.setLength(0);

		if(tagStack != null)
			tagStack.pop();
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();

		text = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);

		if(tagStack != null)
			tagStack.push(localName);

		ElementHandler<E> handler = findHandler(localName);

		if(handler == null)
		{
			collecting = false;
			return;
		}

		try
		{
			collecting = handler.onStart(target, attributes);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
