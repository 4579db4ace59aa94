package com.telvetra.personalphotos.service.taskrunner.load;

public interface TaskSubmitter {

    /**
     * this method is expected to submit a maximum of submitTaskCount tasks
     * @return the number of tasks that it managed to submit
     */
    int submitTasks(int submitTaskCount);
    /**
     * Read on every registration change to rebalance shares; it should stay positive so the shared
     * total is nonzero.
     */
    double getLoadWeighting();
}
