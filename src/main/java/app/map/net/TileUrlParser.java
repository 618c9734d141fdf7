/*
 * Reads a DOM document into a MapResult: each URL list under newTileURL is joined into one
 * comma-separated string per tile kind. Without newTileURL, the root element is read as an error
 * instead. Each parse call starts a new builder and result, so getResult returns the latest parse.
 */
package app.map.net;

import app.map.result.ErrorInfo;
import app.map.result.MapResult;
import geo.Flags;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TileUrlParser extends MapView
{
	private StringBuilder urlBuilder = null;
	private MapResult result = null;
	
	/**
	 * Reuses the shared builder, cleared first. getElementsByTagName matches url elements at any
	 * depth below parent. For example, url texts a and b give "a,b", and a null parent gives an
	 * empty string.
	 */
	private String joinUrls(Element parent)
	{
		urlBuilder.setLength(0);
		
		if(parent != null)
		{
			NodeList urlNodes = parent.getElementsByTagName("url");
			int last = urlNodes.getLength() - 1;
			
			for(int i = 0; i <= last; i++)
			{
				Element urlNode = (Element) urlNodes.item(i);
				String url = getText(urlNode);
				
				if(url != null)
				{
					if(i > 0)
						urlBuilder.append(",");
					
					urlBuilder.append(url);
				}
			}
		}
		
		return urlBuilder.toString();
	}
	
	@Override
	public Object getResult()
	{
		return result;
	}
	
	@Override
	public void parse(Document doc)
	{
		urlBuilder = new StringBuilder();
		result = new MapResult();
		
		Element element = doc.getDocumentElement();
		Element child = findChild(element, "newTileURL");
		
		if(child != null)
		{
			element = findChild(child, "vectorURL");
			result.tiles.vectorUrls = joinUrls(element);
			
			element = findChild(child, "overlayURL");
			result.tiles.overlayUrls = joinUrls(element);
			
			element = findChild(child, "satelliteURL");
			result.tiles.satelliteUrls = joinUrls(element);
			
			element = findChild(child, "trafficURL");
			result.tiles.trafficUrls = joinUrls(element);
			
			element = findChild(child, "bicycleURL");
			result.tiles.bicycleUrls = joinUrls(element);
			
			element = findChild(child, "panoramaURL");
			result.tiles.panoramaUrls = joinUrls(element);
			
			// tileUrls256 is set only in multi-tile mode, from onetileURL or mergedURL as
			// Flags.oneTile selects.
			if(Flags.multiTile)
			{
				String tag = Flags.oneTile ? "onetileURL" : "mergedURL";
				element = findChild(child, tag);
				result.tiles.tileUrls256 = joinUrls(element);
			}
		}
		else
		{
			ErrorInfo err = XmlResponseParser.ParserFactory.parseError(element, this);
			result.error = err;
		}
	}
}
