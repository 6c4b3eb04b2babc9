package app.core;

/**
 * What a Tree.TaskVisitor is visited with.
 */
public class VisitContext {
}
