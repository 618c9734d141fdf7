/*
 * SAX content handler base whose subclasses expose their parsed result through getResult.
 */
package app.map.net;

import org.xml.sax.helpers.DefaultHandler;

public abstract class ResultHandler extends DefaultHandler {
    public ResultHandler() {
    }

    public abstract Object getResult();
}
