package com.telvetra.personalphotos.service.taskrunner;

/**
 * Turns setup data into a value before a task runs.
 */
public interface PreExecuteCallback<I, O> {
	O doPreExecute(I initData) throws Exception;
}
