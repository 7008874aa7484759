/*
 * Abstract base that requires a non-null IAsyncWorkflowCallbackHandler at construction and keeps
 * it in a final field for subclasses.
 */
package com.fenrotix.mitigation.beans;

public abstract class BaseService {
	protected final IAsyncWorkflowCallbackHandler _callbackHandler;
	
	public BaseService(IAsyncWorkflowCallbackHandler callBackHandler){
		// Null is rejected with IllegalArgumentException, so subclasses can use _callbackHandler
		// without null checks.
		if(callBackHandler == null)
			throw new IllegalArgumentException("Invalid Argument");
		
		this._callbackHandler = callBackHandler; 
	}
}
