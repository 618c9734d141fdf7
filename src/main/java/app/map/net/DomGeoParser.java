/*
 * Turns a DOM response into a GeoInfo. parse reads the root's item element and copies its do, si
 * and dong texts and its longitude and latitude into the result. When item is absent, it instead
 * stores the error that XmlResponseParser.ParserFactory.parseError builds from the root. getResult
 * hands back that GeoInfo.
 */
package app.map.net;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.map.result.GeoInfo;

public class DomGeoParser extends MapView {
    private GeoInfo result = null;

    /**
     * Returns null until parse has run, and each parse replaces the previous result.
     */
    public Object getResult() {
        return this.result;
    }

    public void parse(Document doc) {
        this.result = new GeoInfo();
        Element rootEle = doc.getDocumentElement();
        Element itemEle = this.getChild(rootEle,
                "item");
        if (itemEle != null) {
            Element doEle = this.getChild(itemEle,
                    "do");
            this.result.province = this.getText(doEle);
            Element siEle = this.getChild(itemEle,
                    "si");
            this.result.city = this.getText(siEle);
            Element dongEle = this.getChild(itemEle,
                    "dong");
            this.result.dong = this.getText(dongEle);
            Element longEle = this.getChild(itemEle,
                    "longitude");
            // A missing or non-numeric coordinate becomes 0.0 through parseDouble.
            this.result.longitude = XmlResponseParser.parseDouble(this.getText(longEle));
            Element latEle = this.getChild(itemEle,
                    "latitude");
            this.result.latitude = XmlResponseParser.parseDouble(this.getText(latEle));
        } else {
            this.result.error = XmlResponseParser.ParserFactory.parseError(rootEle, this);
        }

    }
}
