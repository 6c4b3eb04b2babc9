package app.task;

import java.util.Map;

import app.core.VisitContext;
import app.util.Tree;

/**
 * Runs the task of every pending entry in the visited map that is not done yet.
 */
public class PendingTaskFlusher implements Tree.TaskVisitor {
    public final TaskQueue manager;
    
    public PendingTaskFlusher(TaskQueue manager){
        this.manager=manager;
    }
    @Override
    public Object visit(VisitContext body, Object table, Object state) {
        Map<?, ?> tab = (Map<?, ?>) table;
        for(Map.Entry<?, ?> entry : tab.entrySet()){
            PendingTask pendingTask = (PendingTask) entry.getValue();
            if(!pendingTask.done){
                TaskQueue.runTask(this.manager,pendingTask.getTask());
            }
        }
        return null;
    }

}
