package com.tormelin.bookread.text.textpanel;

import java.util.ArrayList;

/** The lines of a typeset paragraph; lineStarts[i] is the index in typeSets of line i's first element. */
public class TypesetInfo {
    public final ArrayList<TypeSet> typeSets = new ArrayList<>();
    public int lineCount;
    public int[] lineStarts = new int[0];

    public TypeSet getTypeSet(int line) {
        if (line < 0 || line >= lineCount) {
            return null;
        }
        return typeSets.get(lineStarts[line]);
    }

    void addLine(TypeSet set) {
        if (lineCount == lineStarts.length) {
            int[] grown = new int[Math.max(4, lineCount * 2)];
            System.arraycopy(lineStarts, 0, grown, 0, lineCount);
            lineStarts = grown;
        }
        lineStarts[lineCount++] = typeSets.size();
        typeSets.add(set);
    }
}
