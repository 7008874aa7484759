/*
 * Carries a result of type T together with an Exception. Both are fixed in the constructor, since
 * there are no setters, and neither is checked for null.
 */
package com.fenrotix.mitigation.beans;

public class AsyncTaskResponse<T> {
	private T _result;
	private Exception _exception;
	
	public AsyncTaskResponse(T result, Exception exp){
		this._result = result;
		_exception = exp;
	}
	
	public T getResult(){
		return this._result;
	}
	
	public Exception getException(){
		return this._exception;
	}
}
