package app.util;

import app.core.VisitContext;

public class Tree {

    /**
     * Called with a table of the tree; what it returns is the visit's result.
     */
    public interface TaskVisitor {
        Object visit(VisitContext body, Object table, Object state);
    }
}
