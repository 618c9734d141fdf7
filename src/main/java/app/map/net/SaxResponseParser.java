/*
 * Parses an XML stream with SAX. parse builds a namespace-aware reader, picks a ResultHandler
 * subclass by the integer type given at construction, lets it receive the SAX events and returns
 * what it reports from getResult. The parserTypes registry is filled in the static block and maps
 * type 1 to VersionXmlHandler.
 */
package app.map.net;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import util.Guard;

public class SaxResponseParser {
    private final InputStream input;
    int type;
    /**
     * Shared across instances. createHandler instantiates the class registered for a type by
     * reflection, so each registered class needs a no-argument constructor.
     */
    protected static HashMap<Integer, Class<?>> parserTypes = new HashMap();

    public SaxResponseParser(InputStream input, int type) {
        this.input = input;
        this.type = type;
    }

    public Object parse() {
        ResultHandler handler = null;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Element names are matched by local name, which a parser fills in only when namespace aware.
        spf.setNamespaceAware(true);

        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // External entities are switched off where the reader supports those features; a
            // reader that rejects them still parses.
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // the platform reader does not recognize these features
            }
            handler = SaxResponseParser.SaxHandlerFactory.createHandler(this.type);
            xr.setContentHandler(handler);
            InputSource is = new InputSource(this.input);
            xr.parse(is);
        } catch (Exception exception) {
            // Failures that escape setup, handler creation or parsing reach the caller wrapped in
            // a RuntimeException.
            throw new RuntimeException(exception);
        }

        return handler == null ? null : handler.getResult();
    }

    static {
        parserTypes.put(1, VersionXmlHandler.class);
    }

    static class SaxHandlerFactory {
        public static ResultHandler createHandler(int type) {
            ResultHandler handler = null;

            try {
                Class<?> clazz = SaxResponseParser.parserTypes.get(type);
                if (clazz != null) {
                    // The three reflection failures caught below are only printed, which leaves
                    // handler null for the Guard check.
                    handler = (ResultHandler)clazz.newInstance();
                }
            } catch (SecurityException exception) {
                exception.printStackTrace();
            } catch (IllegalAccessException exception) {
                exception.printStackTrace();
            } catch (InstantiationException exception) {
                exception.printStackTrace();
            }

            Guard.checkNotNull(handler);
            return handler;
        }
    }
}
