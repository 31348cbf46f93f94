/*
 * Broadcasts a task key to every observing task; setChanged must come first or notifyObservers
 * delivers nothing.
 */
package com.lorretec.appstore.task;

import java.util.Observable;

public class TaskObserver extends Observable {
    
    public void cancelTask(int taskKey) {
        setChanged();
        notifyObservers(taskKey);
    }
}
