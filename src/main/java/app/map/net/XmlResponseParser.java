/*
 * Parses an XML stream into a DOM document, hands it to a MapView chosen by the integer type given
 * at construction, and returns that parser's result. It also supplies the lenient number helpers
 * and the shared error reader used by DomGeoParser and VersionXmlHandler. parseDocument disables
 * external entities where supported, parses and normalizes the document, then runs TileUrlParser
 * for type 1 or DomGeoParser for type 2.
 */
package app.map.net;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import app.map.result.ErrorInfo;

public class XmlResponseParser {
    private final InputStream input;
    int type;

    // parses the leading (optionally negative) digits of text, 0 if there are none
    public static int parseInt(String text) {
        // Examples: -42px gives -42, 12.5 gives 12, and both abc and a lone - give 0.
        if (text == null) {
            return 0;
        } else if (text.length() == 0) {
            return 0;
        } else {
            byte[] bytes = text.getBytes();
            boolean negative = false;
            int start = 0;
            // A minus counts only when a digit follows it, so -x is read from index 0 and gives 0.
            if (bytes.length >= 2 && bytes[0] == '-' && '0' <= bytes[1] && bytes[1] <= '9') {
                negative = true;
                start = 1;
            }

            int end;
            for(end = start; end < bytes.length; ++end) {
                if ('0' > bytes[end] || bytes[end] > '9') {
                    break;
                }
            }

            // A digit run outside the int range makes Integer.parseInt throw
            // NumberFormatException, which is not caught here.
            if (end > 0) {
                String digits = text.substring(start, end);
                if (negative) {
                    return 0 - Integer.parseInt(digits);
                } else {
                    return Integer.parseInt(digits);
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns 0.0 for null, empty or unparsable text, and the parse failure is only printed.
     */
    public static double parseDouble(String text) {
        if (text != null && text.length() != 0) {
            try {
                return Double.parseDouble(text);
            } catch (Exception exception) {
                exception.printStackTrace();
                return 0.0;
            }
        } else {
            return 0.0;
        }
    }

    public XmlResponseParser(InputStream input, int type) {
        this.input = input;
        this.type = type;
    }

    public Object parseDocument() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // the platform parser does not recognize these features
        }

        MapView parser;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(this.input);
            Document doc = db.parse(is);
            // normalize merges adjacent text nodes, so a value split across several nodes reads as
            // one.
            doc.getDocumentElement().normalize();
            // An unknown type still parses the document, but the method then returns null.
            parser = ParserFactory.createParser(this.type);
            if (parser != null) {
                parser.parse(doc);
            }
        } catch (Exception exception) {
            // Any parse or parser failure reaches the caller wrapped in a RuntimeException.
            throw new RuntimeException(exception);
        }

        if (parser != null) {
            return parser.getResult();
        } else {
            return null;
        }
    }

    static class ParserFactory {
        public static MapView createParser(int type) {
            switch(type) {
                case 1:
                    return new TileUrlParser();
                case 2:
                    return new DomGeoParser();
                default:
                    return null;
            }
        }

        public static ErrorInfo parseError(Element el, MapView parser) {
            // These defaults stay when the expected elements are missing.
            ErrorInfo errorInfo = new ErrorInfo(1125, "Failed to parse XML data");
            Element codeEle = parser.getChild(el,
                    "error_code");
            Element msgEle;
            // Two error layouts are read: error_code and message directly under the given element,
            // or an error element holding code, with msg giving the message.
            if (codeEle != null) {
                errorInfo.code = XmlResponseParser.parseInt(parser.getText(codeEle));
                msgEle = parser.getChild(el,
                        "message");
                if (msgEle == null) {
                    return errorInfo;
                }

                errorInfo.message = parser.getText(msgEle);
            } else {
                Element errorEle = parser.getChild(el,
                        "error");
                if (errorEle == null) {
                    return errorInfo;
                }

                Element errorCodeEle = parser.getChild(errorEle,
                        "code");
                if (errorCodeEle != null) {
                    errorInfo.code = XmlResponseParser.parseInt(parser.getText(errorCodeEle));
                }

                msgEle = parser.getChild(el,
                        "msg");
                if (msgEle == null) {
                    return errorInfo;
                }

                errorInfo.message = parser.getText(msgEle);
            }

            return errorInfo;
        }
    }
}
