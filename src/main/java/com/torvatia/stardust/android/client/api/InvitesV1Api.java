/*
 * Wraps four invite endpoints of a remote HTTP service: removing invite participants, listing the
 * recipients of a resource's invites, listing a resource's invites and sending an invite. Each
 * endpoint comes in a blocking form, which returns the parsed result or throws, and a callback
 * form, which reports through Volley listeners. Every method first checks its required arguments
 * for null. It then fills the path template with values escaped by the invoker, puts the client
 * identifier and API key into that request's own header map, and passes everything, with basePath,
 * to apiInvoker.invokeAPI. The reply text is turned into model objects by ApiInvoker.deserialize:
 * a list for the three list calls, a single InviteResponse for sendInvite.
 */
package com.torvatia.stardust.android.client.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvatia.stardust.android.client.model.CreateInviteRequest;
import com.torvatia.stardust.android.client.model.DeleteInviteRequest;
import com.torvatia.stardust.android.client.model.InviteParticipantResponse;
import com.torvatia.stardust.android.client.model.InviteResponse;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Keeps no per-request state: each call builds its own path, query, header and form collections.
 * Concurrent calls therefore share only basePath and apiInvoker, and both are read again at the
 * start of every request.
 */
public class InvitesV1Api {
  /**
   * Base address passed to every invokeAPI call alongside the relative path. It is read when a
   * request is built, so a later setBasePath changes only requests started after it, not ones
   * already handed to the invoker.
   */
  String basePath = "https://api.example";
  /**
   * Taken once from ApiInvoker.getInstance when this object is created. Every request, default
   * header and escapeString call in this class goes through this one object.
   */
  ApiInvoker apiInvoker = ApiInvoker.getInstance();

  /**
   * Registers the header through the invoker's addDefaultHeader instead of on a single request. It
   * is separate from the X-Client-Identifier and X-API-Key values that each request method puts
   * into its own header map.
   */
  public void addHeader(String key, String value) {
    getInvoker().addDefaultHeader(key, value);
  }

  /**
   * Returns the same object the request methods call, so anything configured through it applies to
   * their requests as well.
   */
  public ApiInvoker getInvoker() {
    return apiInvoker;
  }

  /**
   * No check is made on the value: null or any other string is stored as given and used by the
   * next request.
   */
  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  public String getBasePath() {
    return basePath;
  }

  /**
   * Deletes invite participants
   * 
   * @param applicationName Application name (required)
   * @param request Delete invite request (required)
   * @param xClientIdentifier Unique client identifier (required)
   * @param xAPIKey Authentication key for user (required)
   * @return List<InviteParticipantResponse>
   */
  public List<InviteParticipantResponse> deleteParticipantInvite (String applicationName, DeleteInviteRequest request, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException{
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      // The null checks run in parameter order and stop at the first null, so only one missing
      // argument is reported per call, and no request is sent.
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling deleteParticipantInvite", new ApiException(400,"Missing the required parameter 'applicationName' when calling deleteParticipantInvite"));
      // The 400 here is set locally, not received from a server. Server failures later in this
      // method also arrive as ApiException, so only the message tells the two cases apart.
      throw new ApiException(400,"Missing the required parameter 'applicationName' when calling deleteParticipantInvite");
    }
    // verify the required parameter 'request' is set
    if (request == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'request' when calling deleteParticipantInvite", new ApiException(400,"Missing the required parameter 'request' when calling deleteParticipantInvite"));
      throw new ApiException(400,"Missing the required parameter 'request' when calling deleteParticipantInvite");
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling deleteParticipantInvite", new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling deleteParticipantInvite"));
      throw new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling deleteParticipantInvite");
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling deleteParticipantInvite", new ApiException(400,"Missing the required parameter 'xAPIKey' when calling deleteParticipantInvite"));
      throw new ApiException(400,"Missing the required parameter 'xAPIKey' when calling deleteParticipantInvite");
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/invites/participant".replaceAll("\\{applicationName\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // The path above has applicationName escaped by the invoker before it is substituted. The
    // braces in the pattern are escaped because replaceAll reads its first argument as a regular
    // expression. queryParams stays empty, since this endpoint takes no query values.
    Map<String, String> headerParams = new HashMap<String, String>();
    // Stays empty: this call sends its data as the request body, not as form fields.
    Map<String, String> formParams = new HashMap<String, String>();

    
    // Both credentials go into this request's header map only. parameterToString gives the text
    // that is sent as each header value.
    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json", "text/json", "application/_*+json"
    };
    // With three entries in contentTypes, this picks the first, application/json. The literal
    // fallback would be used only if the array were empty.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    // The DeleteInviteRequest object itself is handed to the invoker as the body of this DELETE.
    Object postBody = request;
    
    if(contentType.startsWith("multipart/form-data")) {
      postBody = MultipartEntityBuilder.create().build();
    }

    // Only the scheme name is passed to the invoker here; the key itself travels in the X-API-Key
    // header set above.
    String[] authNames = new String[] { "Bearer" };
    try {
      // Waits on the calling thread until the invoker returns reply text or throws, which is why
      // this form declares TimeoutException and InterruptedException. Callers should keep it off
      // Android's main thread.
      String localVarResponse = apiInvoker.invokeAPI(basePath, path, "DELETE", queryParams, postBody, headerParams, formParams, contentType, authNames);
      // A null reply makes the method return null rather than an empty list, so callers have to
      // handle both outcomes.
      if(localVarResponse != null){
        // The "array" container name makes deserialize build a list whose elements are
        // InviteParticipantResponse. The cast is unchecked, so a mismatched element type would
        // surface only when an element is read.
        return (List<InviteParticipantResponse>) ApiInvoker.deserialize(localVarResponse, "array", InviteParticipantResponse.class);
      }
      else {
        return null;
      }
    } catch (ApiException exception) {
      // Rethrown unchanged, so the caller sees the status code and message that the invoker chose.
      throw exception;
    } catch (InterruptedException exception) {
      // Passed on so the caller learns that the wait was interrupted.
      throw exception;
    } catch (ExecutionException exception) {
      // The cause is a VolleyError when Volley itself reported the failure. Only that case is
      // examined further, and any other cause skips straight to the rethrow below.
      if(exception.getCause() instanceof VolleyError) {
        VolleyError volleyError = (VolleyError)exception.getCause();
        // A networkResponse means the server did answer. For example, a 404 reply becomes an
        // ApiException with code 404 and the VolleyError's message; the response body is not
        // carried over.
        if (volleyError.networkResponse != null) {
          throw new io.swagger.client.ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
        }
      }
      
      // Reached when the cause is not a VolleyError, or when the VolleyError has no
      // networkResponse and so no status to report.
      throw exception;
    } 
    catch (TimeoutException exception) {
      // The wait for a reply ran out; the caller gets the TimeoutException as it was thrown.
      throw exception;
    }
  }
  
  /**
   * Deletes invite participants
   * 
   * @param applicationName Application name (required)
   * @param request Delete invite request (required)
   * @param xClientIdentifier Unique client identifier (required)
   * @param xAPIKey Authentication key for user (required)
   * @return void
   */
  public void deleteParticipantInvite (String applicationName, DeleteInviteRequest request, String xClientIdentifier, String xAPIKey, final Response.Listener<List<InviteParticipantResponse>> responseListener, final Response.ErrorListener errorListener) {
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      // In this form, argument errors go to errorListener on the caller's thread before the method
      // returns. errorListener is called directly, so it must be non-null even on this early path.
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling deleteParticipantInvite", new ApiException(400,"Missing the required parameter 'applicationName' when calling deleteParticipantInvite"));
      errorListener.onErrorResponse(error);
      // Returns without reaching the later checks or queuing any request.
      return;
    }
    // verify the required parameter 'request' is set
    if (request == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'request' when calling deleteParticipantInvite", new ApiException(400,"Missing the required parameter 'request' when calling deleteParticipantInvite"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling deleteParticipantInvite", new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling deleteParticipantInvite"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling deleteParticipantInvite", new ApiException(400,"Missing the required parameter 'xAPIKey' when calling deleteParticipantInvite"));
      errorListener.onErrorResponse(error);
      return;
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/invites/participant".replaceAll("\\{format\\}","json").replaceAll("\\{applicationName\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // The path comes out the same as in the blocking form, because the template holds no {format}
    // placeholder for the first replaceAll to change.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    
    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json", "text/json", "application/_*+json"
    };
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    // Body and content type match the blocking form: the request object, declared as
    // application/json.
    Object postBody = request;
    
    if(contentType.startsWith("multipart/form-data")) {
      postBody = MultipartEntityBuilder.create().build();
    }

    
    try {
      // Hands the request to the invoker and returns without waiting. The outcome arrives later
      // through exactly one of the two listeners created here.
      apiInvoker.invokeAPI(basePath, path, "DELETE", queryParams, postBody, headerParams, formParams, contentType,
              new String[] { "Bearer" }, new Response.Listener<String>() {
        @Override
        public void onResponse(String localVarResponse) {
          try {
                // Parsing happens inside the success callback, so a reply that deserialize rejects
                // never reaches responseListener. It is routed by the catch below instead.
                responseListener.onResponse((List<InviteParticipantResponse>) ApiInvoker.deserialize(localVarResponse, "array", InviteParticipantResponse.class));
          } catch (ApiException exception) {
            // Wrapping the parse failure in a VolleyError lets callers handle it in the same
            // listener as network failures. The ApiException becomes that VolleyError's cause.
            errorListener.onErrorResponse(new VolleyError(exception));
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // Network and HTTP failures are forwarded untouched, so any server status stays
          // available in error.networkResponse.
          errorListener.onErrorResponse(error);
        }
      });
    } catch (ApiException e) {
      // Catches an ApiException thrown while invokeAPI itself runs, not one from a callback. In
      // that case errorListener is called before this method returns.
      errorListener.onErrorResponse(new VolleyError(e));
    }
  }
  /**
   * Gets invite recipients by resource identifier
   * 
   * @param appName Application name (required)
   * @param resourceType Resource type (required)
   * @param identifier Resource identifier (required)
   * @param applicationName Application identifier (required)
   * @param xClientIdentifier Unique client identifier (required)
   * @param xAPIKey Authentication key for user (required)
   * @return List<InviteParticipantResponse>
   */
  public List<InviteParticipantResponse> getInviteRecipientsByResourcePath (String appName, String resourceType, String identifier, String applicationName, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException{
    // verify the required parameter 'appName' is set
    if (appName == null) {
      // Checks follow parameter order, starting with appName, which differs from the order of the
      // placeholders in the path. The first null ends the call before any request is made.
      VolleyError error = new VolleyError("Missing the required parameter 'appName' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'appName' when calling getInviteRecipientsByResourcePath"));
      throw new ApiException(400,"Missing the required parameter 'appName' when calling getInviteRecipientsByResourcePath");
    }
    // verify the required parameter 'resourceType' is set
    if (resourceType == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'resourceType' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'resourceType' when calling getInviteRecipientsByResourcePath"));
      throw new ApiException(400,"Missing the required parameter 'resourceType' when calling getInviteRecipientsByResourcePath");
    }
    // verify the required parameter 'identifier' is set
    if (identifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'identifier' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'identifier' when calling getInviteRecipientsByResourcePath"));
      throw new ApiException(400,"Missing the required parameter 'identifier' when calling getInviteRecipientsByResourcePath");
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'applicationName' when calling getInviteRecipientsByResourcePath"));
      throw new ApiException(400,"Missing the required parameter 'applicationName' when calling getInviteRecipientsByResourcePath");
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling getInviteRecipientsByResourcePath"));
      throw new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling getInviteRecipientsByResourcePath");
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'xAPIKey' when calling getInviteRecipientsByResourcePath"));
      throw new ApiException(400,"Missing the required parameter 'xAPIKey' when calling getInviteRecipientsByResourcePath");
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/invites/resources/{appName}/{resourceType}/{identifier}/recipients".replaceAll("\\{appName\\}", apiInvoker.escapeString(appName.toString())).replaceAll("\\{resourceType\\}", apiInvoker.escapeString(resourceType.toString())).replaceAll("\\{identifier\\}", apiInvoker.escapeString(identifier.toString())).replaceAll("\\{applicationName\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // applicationName fills the first path segment and appName the segment after /resources/. Both
    // are required, and they need not be equal. Placeholders are matched together with their
    // braces, so replacing {appName} leaves {applicationName} untouched.
    Map<String, String> headerParams = new HashMap<String, String>();
    // No form fields and, further down, no body: this endpoint is read with GET.
    Map<String, String> formParams = new HashMap<String, String>();

    
    // These two headers are the only per-request credentials for this GET; nothing goes into the
    // query string.
    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json"
    };
    // The array has one entry, so contentType is application/json, and it is passed to the invoker
    // even though postBody is null.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    // A GET carries no body, so postBody starts out null here, unlike in the delete and send
    // calls.
    Object postBody = null;
    
    if(contentType.startsWith("multipart/form-data")) {
      postBody = MultipartEntityBuilder.create().build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // Sends the GET with all four path segments filled in and waits for the reply or a failure.
      String localVarResponse = apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody, headerParams, formParams, contentType, authNames);
      if(localVarResponse != null){
        // Each element of the JSON array becomes an InviteParticipantResponse, the same model the
        // participant delete call returns.
        return (List<InviteParticipantResponse>) ApiInvoker.deserialize(localVarResponse, "array", InviteParticipantResponse.class);
      }
      else {
        // Returns null, not an empty list, when the invoker gives back no text.
        return null;
      }
    } catch (ApiException exception) {
      throw exception;
    } catch (InterruptedException exception) {
      throw exception;
    } catch (ExecutionException exception) {
      if(exception.getCause() instanceof VolleyError) {
        VolleyError volleyError = (VolleyError)exception.getCause();
        if (volleyError.networkResponse != null) {
          // The server's status code replaces the ExecutionException. Only
          // VolleyError.getMessage() is kept as text, so the caller does not see the reply body.
          throw new io.swagger.client.ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
        }
      }
      
      // Propagated as is when no server status could be read from the cause.
      throw exception;
    } 
    catch (TimeoutException exception) {
      // The blocking wait timed out; nothing here retries the request.
      throw exception;
    }
  }
  
  /**
   * Gets invite recipients by resource identifier
   * 
   * @param appName Application name (required)
   * @param resourceType Resource type (required)
   * @param identifier Resource identifier (required)
   * @param applicationName Application identifier (required)
   * @param xClientIdentifier Unique client identifier (required)
   * @param xAPIKey Authentication key for user (required)
   * @return void
   */
  public void getInviteRecipientsByResourcePath (String appName, String resourceType, String identifier, String applicationName, String xClientIdentifier, String xAPIKey, final Response.Listener<List<InviteParticipantResponse>> responseListener, final Response.ErrorListener errorListener) {
    // verify the required parameter 'appName' is set
    if (appName == null) {
      // Reported synchronously through errorListener, after which the method returns without
      // building the path or queuing a request.
      VolleyError error = new VolleyError("Missing the required parameter 'appName' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'appName' when calling getInviteRecipientsByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'resourceType' is set
    if (resourceType == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'resourceType' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'resourceType' when calling getInviteRecipientsByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'identifier' is set
    if (identifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'identifier' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'identifier' when calling getInviteRecipientsByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'applicationName' when calling getInviteRecipientsByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling getInviteRecipientsByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getInviteRecipientsByResourcePath", new ApiException(400,"Missing the required parameter 'xAPIKey' when calling getInviteRecipientsByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/invites/resources/{appName}/{resourceType}/{identifier}/recipients".replaceAll("\\{format\\}","json").replaceAll("\\{appName\\}", apiInvoker.escapeString(appName.toString())).replaceAll("\\{resourceType\\}", apiInvoker.escapeString(resourceType.toString())).replaceAll("\\{identifier\\}", apiInvoker.escapeString(identifier.toString())).replaceAll("\\{applicationName\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // The same path rules apply as in the blocking form.
    Map<String, String> headerParams = new HashMap<String, String>();
    // Left empty, as in the blocking form; the invoker still receives the map.
    Map<String, String> formParams = new HashMap<String, String>();

    
    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json"
    };
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    // Null body for this GET, the same as in the blocking form.
    Object postBody = null;
    
    if(contentType.startsWith("multipart/form-data")) {
      postBody = MultipartEntityBuilder.create().build();
    }

    
    try {
      // Queues the GET and returns immediately. A successful result arrives on responseListener;
      // network, HTTP and parse failures all arrive on errorListener.
      apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody, headerParams, formParams, contentType,
              new String[] { "Bearer" }, new Response.Listener<String>() {
        @Override
        public void onResponse(String localVarResponse) {
          try {
                // If deserialize throws ApiException, for example on a reply that is not a
                // recipient array, responseListener is skipped and the catch below reports the
                // failure.
                responseListener.onResponse((List<InviteParticipantResponse>) ApiInvoker.deserialize(localVarResponse, "array", InviteParticipantResponse.class));
          } catch (ApiException exception) {
            errorListener.onErrorResponse(new VolleyError(exception));
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // Forwards the original VolleyError, so HTTP status details survive unchanged.
          errorListener.onErrorResponse(error);
        }
      });
    } catch (ApiException e) {
      // A failure raised by invokeAPI before any callback runs lands here, on the caller's thread.
      errorListener.onErrorResponse(new VolleyError(e));
    }
  }
  /**
   * Gets invites by resource identifier
   * 
   * @param applicationName Application name (required)
   * @param resourceType Resource type (required)
   * @param identifier Resource identifier (required)
   * @param xClientIdentifier Unique client identifier (required)
   * @param xAPIKey Authentication key for user (required)
   * @return List<InviteResponse>
   */
  public List<InviteResponse> getInvitesByResourcePath (String applicationName, String resourceType, String identifier, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException{
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      // applicationName is checked first here, matching its position both in the parameter list
      // and in the path.
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getInvitesByResourcePath", new ApiException(400,"Missing the required parameter 'applicationName' when calling getInvitesByResourcePath"));
      throw new ApiException(400,"Missing the required parameter 'applicationName' when calling getInvitesByResourcePath");
    }
    // verify the required parameter 'resourceType' is set
    if (resourceType == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'resourceType' when calling getInvitesByResourcePath", new ApiException(400,"Missing the required parameter 'resourceType' when calling getInvitesByResourcePath"));
      throw new ApiException(400,"Missing the required parameter 'resourceType' when calling getInvitesByResourcePath");
    }
    // verify the required parameter 'identifier' is set
    if (identifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'identifier' when calling getInvitesByResourcePath", new ApiException(400,"Missing the required parameter 'identifier' when calling getInvitesByResourcePath"));
      throw new ApiException(400,"Missing the required parameter 'identifier' when calling getInvitesByResourcePath");
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getInvitesByResourcePath", new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling getInvitesByResourcePath"));
      throw new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling getInvitesByResourcePath");
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getInvitesByResourcePath", new ApiException(400,"Missing the required parameter 'xAPIKey' when calling getInvitesByResourcePath"));
      throw new ApiException(400,"Missing the required parameter 'xAPIKey' when calling getInvitesByResourcePath");
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/invites/resources/{resourceType}/{identifier}".replaceAll("\\{applicationName\\}", apiInvoker.escapeString(applicationName.toString())).replaceAll("\\{resourceType\\}", apiInvoker.escapeString(resourceType.toString())).replaceAll("\\{identifier\\}", apiInvoker.escapeString(identifier.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // The path segments are applicationName, resourceType and identifier, in that order. For
    // example, "app", "doc" and "42" give
    // /api/stardust/v1/applications/app/invites/resources/doc/42, provided escapeString leaves
    // those values unchanged.
    Map<String, String> headerParams = new HashMap<String, String>();
    // No form fields are sent; the request has no body and no query values.
    Map<String, String> formParams = new HashMap<String, String>();

    
    // Each request supplies its own identifier and key, independent of any default headers added
    // through addHeader.
    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json"
    };
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    // GET without a body, so postBody stays null.
    Object postBody = null;
    
    if(contentType.startsWith("multipart/form-data")) {
      postBody = MultipartEntityBuilder.create().build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // Sends the GET and blocks until the invoker returns text or throws.
      String localVarResponse = apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody, headerParams, formParams, contentType, authNames);
      if(localVarResponse != null){
        // Elements are InviteResponse, the same model that sendInvite returns as a single object.
        return (List<InviteResponse>) ApiInvoker.deserialize(localVarResponse, "array", InviteResponse.class);
      }
      else {
        // A null reply yields null; an empty JSON array would instead give whatever empty result
        // deserialize builds.
        return null;
      }
    } catch (ApiException exception) {
      throw exception;
    } catch (InterruptedException exception) {
      throw exception;
    } catch (ExecutionException exception) {
      if(exception.getCause() instanceof VolleyError) {
        VolleyError volleyError = (VolleyError)exception.getCause();
        if (volleyError.networkResponse != null) {
          // Converts a server failure into an ApiException that carries the HTTP status, for
          // example 403, and the Volley error message.
          throw new io.swagger.client.ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
        }
      }
      
      // Other failures, such as those with no server reply, keep their original ExecutionException
      // form.
      throw exception;
    } 
    catch (TimeoutException exception) {
      throw exception;
    }
  }
  
  /**
   * Gets invites by resource identifier
   * 
   * @param applicationName Application name (required)
   * @param resourceType Resource type (required)
   * @param identifier Resource identifier (required)
   * @param xClientIdentifier Unique client identifier (required)
   * @param xAPIKey Authentication key for user (required)
   * @return void
   */
  public void getInvitesByResourcePath (String applicationName, String resourceType, String identifier, String xClientIdentifier, String xAPIKey, final Response.Listener<List<InviteResponse>> responseListener, final Response.ErrorListener errorListener) {
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      // On a missing argument, errorListener receives a VolleyError whose cause is a 400
      // ApiException, and no request is made.
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getInvitesByResourcePath", new ApiException(400,"Missing the required parameter 'applicationName' when calling getInvitesByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'resourceType' is set
    if (resourceType == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'resourceType' when calling getInvitesByResourcePath", new ApiException(400,"Missing the required parameter 'resourceType' when calling getInvitesByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'identifier' is set
    if (identifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'identifier' when calling getInvitesByResourcePath", new ApiException(400,"Missing the required parameter 'identifier' when calling getInvitesByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getInvitesByResourcePath", new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling getInvitesByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getInvitesByResourcePath", new ApiException(400,"Missing the required parameter 'xAPIKey' when calling getInvitesByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/invites/resources/{resourceType}/{identifier}".replaceAll("\\{format\\}","json").replaceAll("\\{applicationName\\}", apiInvoker.escapeString(applicationName.toString())).replaceAll("\\{resourceType\\}", apiInvoker.escapeString(resourceType.toString())).replaceAll("\\{identifier\\}", apiInvoker.escapeString(identifier.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // The path matches the blocking form: applicationName, resourceType and identifier fill the
    // three segments in order.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    
    // Header names and values are the same as in the blocking variant.
    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json"
    };
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    // No body for this GET.
    Object postBody = null;
    
    if(contentType.startsWith("multipart/form-data")) {
      postBody = MultipartEntityBuilder.create().build();
    }

    
    try {
      // The method returns right after queuing; callers must not expect the listeners to have run
      // by then.
      apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody, headerParams, formParams, contentType,
              new String[] { "Bearer" }, new Response.Listener<String>() {
        @Override
        public void onResponse(String localVarResponse) {
          try {
                // The reply is parsed as a list of InviteResponse before responseListener is
                // called, so responseListener receives model objects, not raw text.
                responseListener.onResponse((List<InviteResponse>) ApiInvoker.deserialize(localVarResponse, "array", InviteResponse.class));
          } catch (ApiException exception) {
            // A parse failure is reported through errorListener in place of a result, so
            // responseListener is never called for that reply.
            errorListener.onErrorResponse(new VolleyError(exception));
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // Passes the Volley failure straight to the caller's listener.
          errorListener.onErrorResponse(error);
        }
      });
    } catch (ApiException e) {
      // Reports a failure that invokeAPI raised before queuing, while this method is still
      // running.
      errorListener.onErrorResponse(new VolleyError(e));
    }
  }
  /**
   * Sends an invite
   * 
   * @param applicationName Application name (required)
   * @param request Create invite request (required)
   * @param xClientIdentifier Unique client identifier (required)
   * @param xAPIKey Authentication key for user (required)
   * @return InviteResponse
   */
  public InviteResponse sendInvite (String applicationName, CreateInviteRequest request, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException{
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      // Four null checks run in order before the POST; the first failure throws with status 400
      // and nothing is sent.
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling sendInvite", new ApiException(400,"Missing the required parameter 'applicationName' when calling sendInvite"));
      throw new ApiException(400,"Missing the required parameter 'applicationName' when calling sendInvite");
    }
    // verify the required parameter 'request' is set
    if (request == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'request' when calling sendInvite", new ApiException(400,"Missing the required parameter 'request' when calling sendInvite"));
      throw new ApiException(400,"Missing the required parameter 'request' when calling sendInvite");
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling sendInvite", new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling sendInvite"));
      throw new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling sendInvite");
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling sendInvite", new ApiException(400,"Missing the required parameter 'xAPIKey' when calling sendInvite"));
      throw new ApiException(400,"Missing the required parameter 'xAPIKey' when calling sendInvite");
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/invites/send".replaceAll("\\{applicationName\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // applicationName is the only placeholder in this template. For example, "app" gives
    // /api/stardust/v1/applications/app/invites/send, provided escapeString leaves it unchanged.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    
    // The identifier and key are sent as headers, separate from the CreateInviteRequest body.
    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json", "text/json", "application/_*+json"
    };
    // Three candidates are listed, and only the first, application/json, is used.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    // The CreateInviteRequest object is passed to the invoker as the body of this POST.
    Object postBody = request;
    
    if(contentType.startsWith("multipart/form-data")) {
      postBody = MultipartEntityBuilder.create().build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // The only POST in this class; it blocks until the invoker returns the reply text or throws.
      String localVarResponse = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, contentType, authNames);
      if(localVarResponse != null){
        // An empty container name makes deserialize build one InviteResponse rather than a list,
        // matching the declared return type.
        return (InviteResponse) ApiInvoker.deserialize(localVarResponse, "", InviteResponse.class);
      }
      else {
        // A null reply gives null, so callers cannot assume an InviteResponse came back.
        return null;
      }
    } catch (ApiException exception) {
      throw exception;
    } catch (InterruptedException exception) {
      throw exception;
    } catch (ExecutionException exception) {
      if(exception.getCause() instanceof VolleyError) {
        VolleyError volleyError = (VolleyError)exception.getCause();
        if (volleyError.networkResponse != null) {
          // Carries the server's HTTP status into the ApiException; the ExecutionException itself
          // is dropped.
          throw new io.swagger.client.ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
        }
      }
      
      // Thrown unchanged when the failure has no server status attached.
      throw exception;
    } 
    catch (TimeoutException exception) {
      // The POST's reply did not arrive in time. The server may still have acted on the request,
      // which this method cannot tell.
      throw exception;
    }
  }
  
  /**
   * Sends an invite
   * 
   * @param applicationName Application name (required)
   * @param request Create invite request (required)
   * @param xClientIdentifier Unique client identifier (required)
   * @param xAPIKey Authentication key for user (required)
   * @return void
   */
  public void sendInvite (String applicationName, CreateInviteRequest request, String xClientIdentifier, String xAPIKey, final Response.Listener<InviteResponse> responseListener, final Response.ErrorListener errorListener) {
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      // Argument errors are reported synchronously through errorListener, then the method returns
      // and no POST is queued.
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling sendInvite", new ApiException(400,"Missing the required parameter 'applicationName' when calling sendInvite"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'request' is set
    if (request == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'request' when calling sendInvite", new ApiException(400,"Missing the required parameter 'request' when calling sendInvite"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling sendInvite", new ApiException(400,"Missing the required parameter 'xClientIdentifier' when calling sendInvite"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling sendInvite", new ApiException(400,"Missing the required parameter 'xAPIKey' when calling sendInvite"));
      errorListener.onErrorResponse(error);
      return;
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/invites/send".replaceAll("\\{format\\}","json").replaceAll("\\{applicationName\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // Path and headers are built as in the blocking sendInvite, so both forms reach the same
    // endpoint with the same credentials.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    
    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json", "text/json", "application/_*+json"
    };
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    // The request object is the POST body, declared as application/json.
    Object postBody = request;
    
    if(contentType.startsWith("multipart/form-data")) {
      postBody = MultipartEntityBuilder.create().build();
    }

    
    try {
      // Queues the POST and returns at once; the created invite or the failure is delivered later
      // through the listeners.
      apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, contentType,
              new String[] { "Bearer" }, new Response.Listener<String>() {
        @Override
        public void onResponse(String localVarResponse) {
          try {
                // Parses one InviteResponse, not a list, before handing it to responseListener.
                responseListener.onResponse((InviteResponse) ApiInvoker.deserialize(localVarResponse, "", InviteResponse.class));
          } catch (ApiException exception) {
            // If parsing fails, the caller learns of it only through errorListener, wrapped in a
            // VolleyError.
            errorListener.onErrorResponse(new VolleyError(exception));
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // Forwards network and HTTP failures unchanged to the caller's listener.
          errorListener.onErrorResponse(error);
        }
      });
    } catch (ApiException e) {
      // Covers an ApiException thrown by invokeAPI before the request is queued; errorListener
      // then runs before this method returns.
      errorListener.onErrorResponse(new VolleyError(e));
    }
  }
}
