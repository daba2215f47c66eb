package com.quamelio.pengchat.custom;

/**
 * Maps list positions to the sections of a list sorted by section: section i holds counts[i]
 * rows and starts right after the rows of the sections before it.
 */
public class SectionIndexer implements android.widget.SectionIndexer {
    private final String[] sections;
    private final int[] positions;
    private final int count;

    public SectionIndexer(String[] sections, int[] counts) {
        this.sections = sections;
        this.positions = new int[counts.length];
        int position = 0;
        // For example, counts {3,0,2} give positions {0,3,3} and count 5.
        for (int i = 0; i < counts.length; i++) {
            positions[i] = position;
            position += counts[i];
        }
        this.count = position;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Returns the first position of the section, or -1 for a section that does not exist.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= sections.length) {
            return -1;
        }
        return positions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position outside all rows has no section and returns -1.
        if (position < 0 || position >= count) {
            return -1;
        }
        int section = 0;
        // Empty sections share a start with the next section and are passed over. With positions
        // {0,3,3}, position 3 maps to section 2.
        while (section + 1 < positions.length && positions[section + 1] <= position) {
            section++;
        }
        return section;
    }
}
