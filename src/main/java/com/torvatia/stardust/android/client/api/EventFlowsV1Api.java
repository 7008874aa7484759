package com.torvatia.stardust.android.client.api;

import com.android.volley.VolleyError;
import com.torvatia.stardust.android.client.model.CurrentStateResponse;
import com.torvatia.stardust.android.client.model.EventFlowResponse;
import com.torvatia.stardust.android.client.model.EventStateRequest;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Client for the event flow endpoints under /api/stardust/v1/applications/{applicationName}/eventflows
 * (the ProAssist appointment states of a loss). Blocking calls only: the callers already run on
 * a worker thread.
 */
public class EventFlowsV1Api {
  String basePath = "https://api.example";
  ApiInvoker apiInvoker = ApiInvoker.getInstance();

  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  /**
   * Gets the current event flow state of a resource
   *
   * @param applicationName Application name (required)
   * @param resourceType Resource type, "loss" for ProAssist (required)
   * @param identifier Resource identifier, the loss guid (required)
   * @param xClientIdentifier Unique client identifier (required)
   * @param xAPIKey Authentication key for user (required)
   * @return CurrentStateResponse
   */
  public CurrentStateResponse getCurrentState (String applicationName, String resourceType, String identifier, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    String path = "/api/stardust/v1/applications/{applicationName}/eventflows/resources/{resourceType}/{identifier}/state".replaceAll("\\{applicationName\\}", apiInvoker.escapeString(applicationName.toString())).replaceAll("\\{resourceType\\}", apiInvoker.escapeString(resourceType.toString())).replaceAll("\\{identifier\\}", apiInvoker.escapeString(identifier.toString()));
    String localVarResponse = call(path, "GET", null, xClientIdentifier, xAPIKey);
    return localVarResponse != null ? (CurrentStateResponse) ApiInvoker.deserialize(localVarResponse, "", CurrentStateResponse.class) : null;
  }

  /**
   * Moves the event flow of the request's resources to request.newState. Asking for the state
   * the flow is already in gives HTTP 400, which arrives as ApiException with code 400.
   *
   * @param applicationName Application name (required)
   * @param request Event state request (required)
   * @param xClientIdentifier Unique client identifier (required)
   * @param xAPIKey Authentication key for user (required)
   * @return EventFlowResponse
   */
  public EventFlowResponse invoke (String applicationName, EventStateRequest request, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    String path = "/api/stardust/v1/applications/{applicationName}/eventflows/invoke".replaceAll("\\{applicationName\\}", apiInvoker.escapeString(applicationName.toString()));
    String localVarResponse = call(path, "POST", request, xClientIdentifier, xAPIKey);
    return localVarResponse != null ? (EventFlowResponse) ApiInvoker.deserialize(localVarResponse, "", EventFlowResponse.class) : null;
  }

  /**
   * As in the other *V1Api classes, an error reply becomes ApiException with the HTTP status;
   * other failures keep their type.
   */
  private String call(String path, String method, Object postBody, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    List<Pair> queryParams = new ArrayList<Pair>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();
    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));
    try {
      return apiInvoker.invokeAPI(basePath, path, method, queryParams, postBody, headerParams, formParams, "application/json", new String[] { "Bearer" });
    } catch (ExecutionException exception) {
      if (exception.getCause() instanceof VolleyError && ((VolleyError) exception.getCause()).networkResponse != null) {
        VolleyError volleyError = (VolleyError) exception.getCause();
        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
      }
      throw exception;
    }
  }
}
