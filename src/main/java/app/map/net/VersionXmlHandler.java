/*
 * Receives SAX events for the version XML and fills a MapInfo: its versionData gets hosts, tile
 * paths, last version and layer entries, and its error gets a code and message. getHandler
 * resolves a name to a VersionTag constant. That constant's onStart reacts to the opening tag and
 * returns its textual flag, and its onText applies the text. Nested fields use constant names in
 * the form TagStack.peekPath builds, such as layer___name for name within layer. startDocument
 * resets the target and tag stack, and the layer___ constants depend on layer having appended a
 * LayerData first.
 */
package app.map.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.map.result.ErrorInfo;
import app.map.result.MapInfo;

public class VersionXmlHandler extends ElementParser<MapInfo> {
    public ElementParser.ElementHandler<MapInfo> getHandler(String name) {
        // Returns null for a name with no constant. The lookup uses the exact constant names,
        // including the ones joined with ___.
        return (ElementParser.ElementHandler) VersionTag.TAG_LOOKUP.get(name);
    }

    public void startDocument() throws SAXException {
        super.startDocument();
        // Creates a fresh MapInfo and TagStack for every document, so a reused handler starts with
        // no hosts, layers or error left over.
        this.target = new MapInfo();
        this.tagStack = new TagStack();
    }

    private static enum VersionTag implements ElementParser.ElementHandler {
        /**
         * Each non-empty host text is appended to a non-null target, duplicates included;
         * VersionData.validate later pads this list to four.
         */
        host(true) {
            // super here is VersionTag, since each constant body is an anonymous subclass, so this
            // reaches the default onStartTag.
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target != null && !TextUtils.isEmpty(text)) {
                    target.versionData.hosts.add(text);
                }

            }
        },
        /**
         * The path and version constants keep the last non-empty text; empty text leaves the
         * earlier value in place.
         */
        path_256(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target != null && !TextUtils.isEmpty(text)) {
                    target.versionData.path256 = text;
                }

            }
        },
        path_512(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target != null && !TextUtils.isEmpty(text)) {
                    target.versionData.path512 = text;
                }

            }
        },
        path_legacy_256(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target != null && !TextUtils.isEmpty(text)) {
                    target.versionData.pathLegacy256 = text;
                }

            }
        },
        /**
         * path_legacy_512 is stored here, though VersionData.prepare builds no URL list from it.
         */
        path_legacy_512(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target != null && !TextUtils.isEmpty(text)) {
                    target.versionData.pathLegacy512 = text;
                }

            }
        },
        /**
         * lastVersion must end up non-empty, or VersionData.validate rejects the data.
         */
        last_version(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target != null && !TextUtils.isEmpty(text)) {
                    target.versionData.lastVersion = text;
                }

            }
        },
        /**
         * Not textual. Its start only appends a new LayerData, and its onText goes to the base
         * no-op, so text directly inside layer is dropped.
         */
        layer(false) {
            public boolean onStart(Object target, Attributes attrs) {
                // this.onStartTag is the override below, not the base version.
                return this.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                super.applyText((MapInfo)target, text);
            }

            public boolean onStartTag(MapInfo target, Attributes attrs) {
                if (target != null) {
                    // A null target appends nothing, but the start still returns false.
                    target.versionData.layers.add(new VersionData.LayerData());
                }

                return this.textual;
            }
        },
        /**
         * Sets a field of the most recently appended layer. Text arriving before any layer start
         * is dropped, and unlike the version fields, empty text is stored.
         */
        layer___name(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target != null) {
                    Object layer = lastLayer(target);
                    // lastLayer returns null for a null target or an empty list, and the
                    // instanceof test then guards the cast.
                    if (layer == null || !(layer instanceof VersionData.LayerData)) {
                        return;
                    }

                    ((VersionData.LayerData)layer).layerName = text;
                }

            }
        },
        layer___desc(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target != null) {
                    Object layer = lastLayer(target);
                    if (layer == null || !(layer instanceof VersionData.LayerData)) {
                        return;
                    }

                    ((VersionData.LayerData)layer).layerDesc = text;
                }

            }
        },
        layer___baseLayer(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target != null) {
                    Object layer = lastLayer(target);
                    if (layer == null || !(layer instanceof VersionData.LayerData)) {
                        return;
                    }

                    ((VersionData.LayerData)layer).baseLayer = text;
                }

            }
        },
        layer___format(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target != null) {
                    Object layer = lastLayer(target);
                    if (layer == null || !(layer instanceof VersionData.LayerData)) {
                        return;
                    }

                    ((VersionData.LayerData)layer).layerFormat = text;
                }

            }
        },
        /**
         * legacy_path supplies the segment that VersionData.buildLayerUrls appends, while
         * layer___name decides which URL list that segment feeds.
         */
        layer___legacy_path(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target != null) {
                    Object layer = lastLayer(target);
                    if (layer == null || !(layer instanceof VersionData.LayerData)) {
                        return;
                    }

                    ((VersionData.LayerData)layer).legacyPath = text;
                }

            }
        },
        /**
         * Not textual. Each error start replaces target.error with a new ErrorInfo, discarding any
         * code or message set before it.
         */
        error(false) {
            public boolean onStart(Object target, Attributes attrs) {
                return this.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                super.applyText((MapInfo)target, text);
            }

            public boolean onStartTag(MapInfo target, Attributes attrs) {
                target.error = new ErrorInfo();
                return this.textual;
            }
        },
        /**
         * code and error_code both write target.error.code, and the later element wins. The text
         * is read with parseInt, so 12abc gives 12 and empty text gives 0.
         */
        code(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                // Creating the ErrorInfo here lets a code element record an error even without an
                // enclosing error element.
                if (target.error == null) {
                    target.error = new ErrorInfo();
                }

                target.error.code = XmlResponseParser.parseInt(text);
            }
        },
        /**
         * displayMsg and message both write target.error.message, with the same lazy creation, and
         * the later one wins.
         */
        displayMsg(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target.error == null) {
                    target.error = new ErrorInfo();
                }

                target.error.message = text;
            }
        },
        /**
         * Mirrors code, so either element name sets the same field.
         */
        error_code(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target.error == null) {
                    target.error = new ErrorInfo();
                }

                target.error.code = XmlResponseParser.parseInt(text);
            }
        },
        /**
         * Mirrors displayMsg for the message field.
         */
        message(true) {
            public boolean onStart(Object target, Attributes attrs) {
                return super.onStartTag((MapInfo)target, attrs);
            }

            public void onText(Object target, String text) {
                this.applyText((MapInfo)target, text);
            }

            public void applyText(MapInfo target, String text) {
                if (target.error == null) {
                    target.error = new ErrorInfo();
                }

                target.error.message = text;
            }
        };

        /**
         * Filled in the static block rather than the constructor, since an enum constructor cannot
         * touch the enum's static fields.
         */
        private static final Map<String, VersionXmlHandler.VersionTag> TAG_LOOKUP = new HashMap();
        /**
         * Returned from the start callbacks; false for layer and error, true for the rest.
         */
        protected final boolean textual;

        private VersionTag(boolean textual) {
            this.textual = textual;
        }

        public boolean onStart(Object target, Attributes attrs) {
            return this.onStartTag((MapInfo)target, attrs);
        }

        public void onText(Object target, String text) {
            this.applyText((MapInfo)target, text);
        }

        /**
         * No-op default, so a constant that does not override it ignores its text.
         */
        public void applyText(MapInfo target, String text) {
        }

        /**
         * Default start handling records nothing and returns the textual flag.
         */
        public boolean onStartTag(MapInfo target, Attributes attrs) {
            return this.textual;
        }

        /**
         * Returns null when info is null or no layer has been started.
         */
        public static Object lastLayer(MapInfo info) {
            if (info == null) {
                return null;
            } else {
                ArrayList<VersionData.LayerData> layers = info.versionData.layers;
                if (layers.size() == 0) {
                    return null;
                } else {
                    // The last entry is the layer opened most recently, since layer starts append
                    // in document order.
                    return layers.get(layers.size() - 1);
                }
            }
        }

        static {
            VersionXmlHandler.VersionTag[] tags = values();
            int count = tags.length;

            for(int i = 0; i < count; ++i) {
                VersionXmlHandler.VersionTag tag = tags[i];
                // toString gives the constant name, so the keys are host, path_256, layer___name
                // and so on.
                TAG_LOOKUP.put(tag.toString(), tag);
            }

        }
    }
}
