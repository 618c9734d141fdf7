/*
 * Keeps the stack of open element names, seeded with an empty string as its base, and reports
 * either the top name or a path made of the last few names.
 */
package app.map.net;

import java.util.Stack;

import util.Guard;

public class TagStack {
    private final Stack<String> tags = new Stack();

    public TagStack() {
        this.tags.add("");
    }

    // returns the top tag, or the last depth+1 tags joined with "___"
    public String peekPath(int depth) {
        int end = this.tags.size() - 1;
        if (depth == 0) {
            Guard.checkIndex(end, 0, this.tags.size());
            return this.tags.elementAt(end);
        } else {
            StringBuilder path = new StringBuilder();

            // For depth 1 over the tags "", layer and name, this yields layer___name. A depth
            // reaching past the base entry returns null, and a negative depth returns an empty
            // string.
            for(int i = depth; i >= 0; --i) {
                int idx = end - i;
                if (idx < 0 || idx > end) {
                    return null;
                }

                if (path.length() > 0) {
                    path.append("___");
                }

                path.append(this.tags.elementAt(idx));
            }

            return path.toString();
        }
    }

    public void pop() {
        this.tags.pop();
    }

    public void push(String item) {
        this.tags.push(item);
    }
}
