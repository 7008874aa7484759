/*
 * Wraps the project endpoints of a remote HTTP API and offers each operation in two forms: a
 * blocking form that returns the decoded result or throws, and a listener form that reports
 * through Volley Response callbacks. Every method takes the same path. It rejects null required
 * arguments in declared order, fills the path template with escaped values, and puts the client
 * identifier and API key into per-call headers. It then picks a content type and hands everything,
 * with the "Bearer" auth name, to the invoker held in apiInvoker. Both forms read basePath and
 * apiInvoker at call time, so setBasePath and addHeader affect only calls made after them.
 * Blocking forms turn a Volley error that carries an HTTP response into an ApiException with that
 * status, while listener forms send failures to errorListener.
 */
package com.torvatia.stardust.android.client.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvatia.stardust.android.client.model.CreateProjectGroupRequest;
import com.torvatia.stardust.android.client.model.CreateProjectRequest;
import com.torvatia.stardust.android.client.model.EditProjectRequest;
import com.torvatia.stardust.android.client.model.Project;
import com.torvatia.stardust.android.client.model.ProjectGroup;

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
 * Instances keep no per-request state. Every method builds its own path, header and form maps as
 * locals, so the only things calls share are basePath, apiInvoker and whatever the invoker keeps
 * internally.
 */
public class ProjectsV1Api {
  /**
   * Host prefix passed as the first argument of every invokeAPI call; each method's path is
   * relative to it. For application "demo", createProject targets this prefix paired with
   * "/api/stardust/v1/applications/demo/projects".
   */
  String basePath = "https://api.example";
  /**
   * Taken from ApiInvoker.getInstance() when this object is created and never reassigned by this
   * class. Every request and every escapeString call goes through this instance; parameterToString
   * and deserialize are called statically on ApiInvoker.
   */
  ApiInvoker apiInvoker = ApiInvoker.getInstance();

  /**
   * Does not touch any method's headerParams map. It forwards the pair to the invoker's
   * addDefaultHeader through getInvoker(), so it configures the invoker rather than a single call,
   * and must run before the calls that need the header.
   */
  public void addHeader(String key, String value) {
    getInvoker().addDefaultHeader(key, value);
  }

  /**
   * Returns the same invoker that every request method uses, so callers can configure it directly.
   */
  public ApiInvoker getInvoker() {
    return apiInvoker;
  }

  /**
   * Stores the value as given, with no check for null or a trailing slash; the next call made on
   * this object uses it.
   */
  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  /**
   * Reports the prefix the next request will be sent against.
   */
  public String getBasePath() {
    return basePath;
  }

  /**
   * Create project
   * 
   * @param request Project request payload
  (required)
   * @param applicationName Application namespace
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   * @return String
   */
  public String createProject (CreateProjectRequest request, String applicationName, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    // Blocking create. The request object itself becomes the body handed to invokeAPI, which
    // returns the raw reply text; that text is then decoded as a plain String. The calling thread
    // waits inside invokeAPI, as the checked TimeoutException, ExecutionException and
    // InterruptedException show.
    Object postBody = request;
    // verify the required parameter 'request' is set
    if (request == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'request' when calling createProject", new ApiException(400, "Missing the required parameter 'request' when calling createProject"));
      // Thrown before any path or header is built, so the server is never contacted. The checks
      // run in parameter order, so if both request and xAPIKey are null the message names
      // 'request'.
      throw new ApiException(400, "Missing the required parameter 'request' when calling createProject");
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling createProject", new ApiException(400, "Missing the required parameter 'applicationName' when calling createProject"));
      // Because this check comes before path building, the applicationName.toString() call below
      // can never see null.
      throw new ApiException(400, "Missing the required parameter 'applicationName' when calling createProject");
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling createProject", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling createProject"));
      throw new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling createProject");
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling createProject", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling createProject"));
      throw new ApiException(400, "Missing the required parameter 'xAPIKey' when calling createProject");
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects"
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // By this point the path is concrete: for applicationName "demo", {applicationName} has been
    // replaced with the escaped value, giving "/api/stardust/v1/applications/demo/projects".
    // queryParams stays empty because this endpoint takes none.
    Map<String, String> headerParams = new HashMap<String, String>();
    // Stays empty; the payload travels in postBody, not as form fields.
    Map<String, String> formParams = new HashMap<String, String>();

    // Credentials are sent as per-call headers, converted through parameterToString. Being a
    // HashMap, headerParams holds one value per header name.
    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json", "text/json", "application/_*+json"
    };
    // The array is non-empty, so its first entry wins and the body is declared as
    // application/json. The other listed types are never chosen by this line.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    
    // Assigned only inside the try, on the path where invokeAPI returns normally.
    String strResponse;

    if (contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    // Names the auth scheme the invoker is asked to apply; no credential value is passed here.
    String[] authNames = new String[] { "Bearer" };
    try {
      // Blocks until the invoker returns the reply text or throws; the method is always "POST" for
      // a create.
      strResponse = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams, formParams, contentType, authNames);
      // A null reply yields null to the caller instead of reaching deserialize, so callers must
      // allow a null result even on success.
      if(strResponse != null)
        return (String) ApiInvoker.deserialize(strResponse, "", String.class);
      else return null;
    } catch (ApiException ex) {
      // Errors already expressed as ApiException, whether from the invoker or from deserialize,
      // pass through with their code intact.
      throw ex;
    }
    catch (InterruptedException ex) {
      // Rethrown unchanged so the caller's own interrupt handling still sees it.
      throw ex;
    }
    catch (ExecutionException ex) {
      // Only a VolleyError that carries a server reply has networkResponse set. That case becomes
      // an ApiException holding the HTTP status, so a 409 reply surfaces as ApiException code 409
      // with the Volley message.
      if((ex.getCause() instanceof VolleyError) &&
         (((VolleyError)ex.getCause()).networkResponse != null)) {
        VolleyError volleyError = (VolleyError) ex.getCause();
        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
      }
      // Any other cause, including a VolleyError with no networkResponse, escapes as the original
      // ExecutionException, so callers must catch both types.
      throw ex;
    } catch (TimeoutException ex) {
      // A wait that runs out is reported as TimeoutException, never converted to ApiException.
      throw ex;
    }
  }
  
  /**
   * Create project
   * 
   * @param request Project request payload
  (required)
   * @param applicationName Application namespace
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   */
  public void createProject (CreateProjectRequest request, String applicationName, String xClientIdentifier, String xAPIKey, final Response.Listener<String> responseListener, final Response.ErrorListener errorListener) {
    // Non-blocking create. The request is built exactly as in the blocking form, but every outcome
    // arrives through the two listeners. This method throws no checked exception and returns once
    // the request is handed off or rejected.
    Object postBody = request;
    // verify the required parameter 'request' is set
    if (request == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'request' when calling createProject", new ApiException(400, "Missing the required parameter 'request' when calling createProject"));
      // Reported synchronously on the caller's thread before this method returns. errorListener
      // must therefore be non-null, or a missing argument ends in NullPointerException instead of
      // a callback.
      errorListener.onErrorResponse(error);
      // Returning here means responseListener is not called for this invocation and nothing is
      // sent.
      return;
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling createProject", new ApiException(400, "Missing the required parameter 'applicationName' when calling createProject"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling createProject", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling createProject"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling createProject", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling createProject"));
      errorListener.onErrorResponse(error);
      return;
    }

    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects".replaceAll("\\{format\\}", "json")
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // The path has been built the same way as in the blocking form; for "demo" it is
    // "/api/stardust/v1/applications/demo/projects".
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    // Same headers as the blocking form, so both forms authenticate identically.
    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json","text/json","application/_*+json"
    };
    // Resolves to application/json, exactly as in the blocking createProject.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";

    if(contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    // Same auth name as the blocking form, so both forms request the same scheme.
    String[] authNames = new String[] { "Bearer" };
    try {
      // The invoker receives wrapper listeners rather than the caller's own, so the reply can be
      // decoded before the caller sees it. The call returns without waiting for the server.
      apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams, formParams, contentType, authNames, 
        new Response.Listener<String> () {
          @Override
          public void onResponse (String response) {
            try {
              // The reply is decoded as a String before delivery. If decoding throws,
              // responseListener is skipped and the failure goes to errorListener wrapped in a
              // VolleyError.
              responseListener.onResponse((String) ApiInvoker.deserialize(response, "", String.class));
            } catch (ApiException ex) {
              errorListener.onErrorResponse(new VolleyError(ex));
            }
          }
        }
        ,
        new Response.ErrorListener () {
          @Override
          public void onErrorResponse (VolleyError error) {
            // Network and HTTP errors pass through unchanged, so the caller can read
            // networkResponse itself; no ApiException conversion happens in the listener form.
            errorListener.onErrorResponse(error);
          }
        }
      );
      
    } catch (ApiException ex) {
      // invokeAPI can throw ApiException before any request runs. The exception is wrapped and
      // delivered to errorListener on the calling thread, so a caller never sees it thrown.
      errorListener.onErrorResponse(new VolleyError(ex));
    }
  }
  
  /**
   * Create project group
   * 
   * @param request Project group request payload
  (required)
   * @param applicationName Application namespace
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   * @return String
   */
  public String createProjectGroup (CreateProjectGroupRequest request, String applicationName, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    // Blocking create of a project group, using the same flow as createProject with a
    // CreateProjectGroupRequest body. For applicationName "demo" the POST goes to
    // "/api/stardust/v1/applications/demo/projects/groups", and the reply is decoded as a String.
    Object postBody = request;
    // verify the required parameter 'request' is set
    if (request == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'request' when calling createProjectGroup", new ApiException(400, "Missing the required parameter 'request' when calling createProjectGroup"));
      // The first null among the four required arguments stops the call with code 400; later
      // arguments are not examined.
      throw new ApiException(400, "Missing the required parameter 'request' when calling createProjectGroup");
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling createProjectGroup", new ApiException(400, "Missing the required parameter 'applicationName' when calling createProjectGroup"));
      throw new ApiException(400, "Missing the required parameter 'applicationName' when calling createProjectGroup");
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling createProjectGroup", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling createProjectGroup"));
      throw new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling createProjectGroup");
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling createProjectGroup", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling createProjectGroup"));
      throw new ApiException(400, "Missing the required parameter 'xAPIKey' when calling createProjectGroup");
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/groups"
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // Map of header names to values; the two credential headers below are its only entries.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    // Both headers are required, and a null value never reaches this point because of the checks
    // above.
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json", "text/json", "application/_*+json"
    };
    // First entry of a non-empty array, so the group payload is declared as application/json.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    
    // Assigned only when invokeAPI returns instead of throwing.
    String strResponse;

    if (contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    // Same auth name every method in this class uses.
    String[] authNames = new String[] { "Bearer" };
    try {
      // Blocks for the reply; the verb and the JSON content type match createProject.
      strResponse = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams, formParams, contentType, authNames);
      // A null reply short-circuits to a null return; otherwise the text is decoded as a plain
      // String with no container type.
      if(strResponse != null)
        return (String) ApiInvoker.deserialize(strResponse, "", String.class);
      else return null;
    } catch (ApiException ex) {
      throw ex;
    }
    catch (InterruptedException ex) {
      throw ex;
    }
    catch (ExecutionException ex) {
      // Maps server-side failures to ApiException. For example, a 400 reply to a malformed group
      // payload becomes ApiException code 400 carrying the VolleyError's message.
      if((ex.getCause() instanceof VolleyError) &&
         (((VolleyError)ex.getCause()).networkResponse != null)) {
        VolleyError volleyError = (VolleyError) ex.getCause();
        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
      }
      // Failures with no server reply keep their original ExecutionException form.
      throw ex;
    } catch (TimeoutException ex) {
      // Timeouts are not wrapped, so callers see the raw TimeoutException.
      throw ex;
    }
  }
  
  /**
   * Create project group
   * 
   * @param request Project group request payload
  (required)
   * @param applicationName Application namespace
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   */
  public void createProjectGroup (CreateProjectGroupRequest request, String applicationName, String xClientIdentifier, String xAPIKey, final Response.Listener<String> responseListener, final Response.ErrorListener errorListener) {
    // Listener form of createProjectGroup. It builds the same request and delivers the decoded
    // String, or an error, through the callbacks.
    Object postBody = request;
    // verify the required parameter 'request' is set
    if (request == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'request' when calling createProjectGroup", new ApiException(400, "Missing the required parameter 'request' when calling createProjectGroup"));
      // Validation failures call errorListener immediately on the caller's thread and skip the
      // network entirely.
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling createProjectGroup", new ApiException(400, "Missing the required parameter 'applicationName' when calling createProjectGroup"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling createProjectGroup", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling createProjectGroup"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling createProjectGroup", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling createProjectGroup"));
      errorListener.onErrorResponse(error);
      return;
    }

    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/groups".replaceAll("\\{format\\}", "json")
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // Headers and form fields are collected in fresh maps for each call, so concurrent calls do
    // not share them.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json","text/json","application/_*+json"
    };
    // Resolves to application/json, matching the blocking form.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";

    if(contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // Hands off the request and returns at once; the reply arrives later through the wrapper
      // listeners.
      apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams, formParams, contentType, authNames, 
        new Response.Listener<String> () {
          @Override
          public void onResponse (String response) {
            try {
              // Decoding happens inside the callback, so a decode failure is reported as an error
              // instead of a result.
              responseListener.onResponse((String) ApiInvoker.deserialize(response, "", String.class));
            } catch (ApiException ex) {
              errorListener.onErrorResponse(new VolleyError(ex));
            }
          }
        }
        ,
        new Response.ErrorListener () {
          @Override
          public void onErrorResponse (VolleyError error) {
            // Passes the VolleyError through unchanged, including any networkResponse.
            errorListener.onErrorResponse(error);
          }
        }
      );
      
    } catch (ApiException ex) {
      // A synchronous ApiException from invokeAPI is converted to a VolleyError so the caller has
      // one error channel.
      errorListener.onErrorResponse(new VolleyError(ex));
    }
  }
  
  /**
   * Get a specific project by identifier and application namespace
   * 
   * @param projectIdentifier Project identifier
  (required)
   * @param applicationName Application namespace
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   * @return Project
   */
  public Project getProjectByIdentifier (String projectIdentifier, String applicationName, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    // Blocking read of one project. A GET carries no body, so postBody stays null and is passed to
    // invokeAPI as null.
    Object postBody = null;
    // verify the required parameter 'projectIdentifier' is set
    if (projectIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'projectIdentifier' when calling getProjectByIdentifier", new ApiException(400, "Missing the required parameter 'projectIdentifier' when calling getProjectByIdentifier"));
      // The identifier is checked first because it is the first declared parameter; a null here
      // stops the call before applicationName is examined.
      throw new ApiException(400, "Missing the required parameter 'projectIdentifier' when calling getProjectByIdentifier");
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getProjectByIdentifier", new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectByIdentifier"));
      throw new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectByIdentifier");
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getProjectByIdentifier", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectByIdentifier"));
      throw new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectByIdentifier");
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getProjectByIdentifier", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectByIdentifier"));
      throw new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectByIdentifier");
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/{projectIdentifier}"
      .replaceAll("\\{" + "projectIdentifier" + "\\}", apiInvoker.escapeString(projectIdentifier.toString()))
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // The path now has both placeholders filled: projectIdentifier "p-7" with applicationName
    // "demo" gives "/api/stardust/v1/applications/demo/projects/p-7". Each pattern includes its
    // braces, so the two replacements cannot touch each other's placeholder and their order does
    // not matter.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    // The key header carries the raw xAPIKey text after parameterToString.
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      
    };
    // The list is empty, so the ternary falls back to application/json. The value is still handed
    // to invokeAPI even though no body is sent.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    
    String strResponse;

    if (contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    // Reads use the same auth name as writes.
    String[] authNames = new String[] { "Bearer" };
    try {
      // Blocking GET; the reply text is the JSON form of one project.
      strResponse = apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody,  headerParams, formParams, contentType, authNames);
      // Decoded into a Project with an empty container type. A null reply returns null, so callers
      // must allow a null Project even when no exception is thrown.
      if(strResponse != null)
        return (Project) ApiInvoker.deserialize(strResponse, "", Project.class);
      else return null;
    } catch (ApiException ex) {
      throw ex;
    }
    catch (InterruptedException ex) {
      throw ex;
    }
    catch (ExecutionException ex) {
      // A 404 from the server arrives here as a VolleyError with networkResponse and is rethrown
      // as ApiException code 404.
      if((ex.getCause() instanceof VolleyError) &&
         (((VolleyError)ex.getCause()).networkResponse != null)) {
        VolleyError volleyError = (VolleyError) ex.getCause();
        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
      }
      // A cause without a server reply keeps its ExecutionException form.
      throw ex;
    } catch (TimeoutException ex) {
      // Passed through unchanged, like the other blocking forms.
      throw ex;
    }
  }
  
  /**
   * Get a specific project by identifier and application namespace
   * 
   * @param projectIdentifier Project identifier
  (required)
   * @param applicationName Application namespace
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   */
  public void getProjectByIdentifier (String projectIdentifier, String applicationName, String xClientIdentifier, String xAPIKey, final Response.Listener<Project> responseListener, final Response.ErrorListener errorListener) {
    // Listener form of getProjectByIdentifier. The decoded Project, or an error, comes back
    // through the callbacks, and postBody stays null because a GET has no body.
    Object postBody = null;
    // verify the required parameter 'projectIdentifier' is set
    if (projectIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'projectIdentifier' when calling getProjectByIdentifier", new ApiException(400, "Missing the required parameter 'projectIdentifier' when calling getProjectByIdentifier"));
      // errorListener is invoked before anything is sent, and the method returns without a
      // request.
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getProjectByIdentifier", new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectByIdentifier"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getProjectByIdentifier", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectByIdentifier"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getProjectByIdentifier", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectByIdentifier"));
      errorListener.onErrorResponse(error);
      return;
    }

    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/{projectIdentifier}".replaceAll("\\{format\\}", "json")
      .replaceAll("\\{" + "projectIdentifier" + "\\}", apiInvoker.escapeString(projectIdentifier.toString()))
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // Same header set as every other call; no query parameters are added.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      
    };
    // Empty list, so the fallback application/json is passed, matching the blocking form.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";

    if(contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // The caller's Project listener is not given to the invoker; the String wrapper below adapts
      // the raw text to it.
      apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody,  headerParams, formParams, contentType, authNames, 
        new Response.Listener<String> () {
          @Override
          public void onResponse (String response) {
            try {
              // Converts the reply text to a Project before handing it over. A decode failure is
              // rerouted to errorListener, so responseListener receives only a decoded Project.
              responseListener.onResponse((Project) ApiInvoker.deserialize(response, "", Project.class));
            } catch (ApiException ex) {
              errorListener.onErrorResponse(new VolleyError(ex));
            }
          }
        }
        ,
        new Response.ErrorListener () {
          @Override
          public void onErrorResponse (VolleyError error) {
            // HTTP and network errors reach the caller as the original VolleyError.
            errorListener.onErrorResponse(error);
          }
        }
      );
      
    } catch (ApiException ex) {
      // Wraps a synchronous invoker failure so it arrives through the same callback as network
      // errors.
      errorListener.onErrorResponse(new VolleyError(ex));
    }
  }
  
  /**
   * Get a specific project group by identifier and application namespace
   * 
   * @param projectGroupIdentifier Project Group identifier
  (required)
   * @param applicationName Application namespace
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   * @return ProjectGroup
   */
  public ProjectGroup getProjectGroupByIdentifier (String projectGroupIdentifier, String applicationName, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    // Blocking read of one project group, following the same flow as getProjectByIdentifier but
    // under "/projects/groups/" and decoded as a ProjectGroup.
    Object postBody = null;
    // verify the required parameter 'projectGroupIdentifier' is set
    if (projectGroupIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'projectGroupIdentifier' when calling getProjectGroupByIdentifier", new ApiException(400, "Missing the required parameter 'projectGroupIdentifier' when calling getProjectGroupByIdentifier"));
      // Thrown before any path text is built, so the identifier's toString() below never runs on
      // null.
      throw new ApiException(400, "Missing the required parameter 'projectGroupIdentifier' when calling getProjectGroupByIdentifier");
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getProjectGroupByIdentifier", new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectGroupByIdentifier"));
      throw new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectGroupByIdentifier");
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getProjectGroupByIdentifier", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectGroupByIdentifier"));
      throw new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectGroupByIdentifier");
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getProjectGroupByIdentifier", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectGroupByIdentifier"));
      throw new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectGroupByIdentifier");
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/groups/{projectGroupIdentifier}"
      .replaceAll("\\{" + "projectGroupIdentifier" + "\\}", apiInvoker.escapeString(projectGroupIdentifier.toString()))
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // For projectGroupIdentifier "g1" and applicationName "demo", the finished path is
    // "/api/stardust/v1/applications/demo/projects/groups/g1".
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    // Credentials again go as headers, never as path or query text.
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      
    };
    // No types are listed, so application/json is chosen by the fallback branch.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    
    String strResponse;

    if (contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // Blocking GET of one group by identifier.
      strResponse = apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody,  headerParams, formParams, contentType, authNames);
      // Decoded with ProjectGroup.class and an empty container type; a null reply gives a null
      // return.
      if(strResponse != null)
        return (ProjectGroup) ApiInvoker.deserialize(strResponse, "", ProjectGroup.class);
      else return null;
    } catch (ApiException ex) {
      throw ex;
    }
    catch (InterruptedException ex) {
      throw ex;
    }
    catch (ExecutionException ex) {
      // Converts a server reply carrying an error status into ApiException with that status code.
      if((ex.getCause() instanceof VolleyError) &&
         (((VolleyError)ex.getCause()).networkResponse != null)) {
        VolleyError volleyError = (VolleyError) ex.getCause();
        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
      }
      // Errors that never produced a server reply stay as ExecutionException.
      throw ex;
    } catch (TimeoutException ex) {
      // Timeouts reach the caller unchanged.
      throw ex;
    }
  }
  
  /**
   * Get a specific project group by identifier and application namespace
   * 
   * @param projectGroupIdentifier Project Group identifier
  (required)
   * @param applicationName Application namespace
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   */
  public void getProjectGroupByIdentifier (String projectGroupIdentifier, String applicationName, String xClientIdentifier, String xAPIKey, final Response.Listener<ProjectGroup> responseListener, final Response.ErrorListener errorListener) {
    // Listener form of getProjectGroupByIdentifier; the result type delivered to responseListener
    // is ProjectGroup.
    Object postBody = null;
    // verify the required parameter 'projectGroupIdentifier' is set
    if (projectGroupIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'projectGroupIdentifier' when calling getProjectGroupByIdentifier", new ApiException(400, "Missing the required parameter 'projectGroupIdentifier' when calling getProjectGroupByIdentifier"));
      // A missing argument is reported through errorListener immediately, and no request is made.
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getProjectGroupByIdentifier", new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectGroupByIdentifier"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getProjectGroupByIdentifier", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectGroupByIdentifier"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getProjectGroupByIdentifier", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectGroupByIdentifier"));
      errorListener.onErrorResponse(error);
      return;
    }

    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/groups/{projectGroupIdentifier}".replaceAll("\\{format\\}", "json")
      .replaceAll("\\{" + "projectGroupIdentifier" + "\\}", apiInvoker.escapeString(projectGroupIdentifier.toString()))
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // Per-call maps, filled only with the two credential headers below.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      
    };
    // Falls back to application/json because no types are listed.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";

    if(contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // Returns as soon as the invoker accepts the request; the wrappers below run when the reply
      // or error arrives.
      apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody,  headerParams, formParams, contentType, authNames, 
        new Response.Listener<String> () {
          @Override
          public void onResponse (String response) {
            try {
              // The text is decoded into a ProjectGroup here. If decode throws ApiException, the
              // caller gets it through errorListener as a VolleyError.
              responseListener.onResponse((ProjectGroup) ApiInvoker.deserialize(response, "", ProjectGroup.class));
            } catch (ApiException ex) {
              errorListener.onErrorResponse(new VolleyError(ex));
            }
          }
        }
        ,
        new Response.ErrorListener () {
          @Override
          public void onErrorResponse (VolleyError error) {
            // Errors are forwarded untouched, so the status code, if any, stays in
            // networkResponse.
            errorListener.onErrorResponse(error);
          }
        }
      );
      
    } catch (ApiException ex) {
      // Synchronous invoker failures are converted so every failure uses the same callback.
      errorListener.onErrorResponse(new VolleyError(ex));
    }
  }
  
  /**
   * Get list of projects for the associated job
   * 
   * @param applicationName Application namespace
  (required)
   * @param jobIdentifier Job identifier
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   * @return List<Project>
   */
  public List<Project> getProjectsByJob (String applicationName, String jobIdentifier, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    // Blocking list of the projects tied to one job. The reply is decoded as an array of Project,
    // and postBody stays null because the request is a GET.
    Object postBody = null;
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getProjectsByJob", new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectsByJob"));
      // applicationName is declared first here, so it is checked before jobIdentifier.
      throw new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectsByJob");
    }
    // verify the required parameter 'jobIdentifier' is set
    if (jobIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'jobIdentifier' when calling getProjectsByJob", new ApiException(400, "Missing the required parameter 'jobIdentifier' when calling getProjectsByJob"));
      throw new ApiException(400, "Missing the required parameter 'jobIdentifier' when calling getProjectsByJob");
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getProjectsByJob", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectsByJob"));
      throw new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectsByJob");
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getProjectsByJob", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectsByJob"));
      throw new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectsByJob");
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/jobs/{jobIdentifier}"
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()))
      .replaceAll("\\{" + "jobIdentifier" + "\\}", apiInvoker.escapeString(jobIdentifier.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // For applicationName "demo" and jobIdentifier "j1", the path is
    // "/api/stardust/v1/applications/demo/projects/jobs/j1".
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      
    };
    // The fallback yields application/json because the list is empty.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    
    String strResponse;

    if (contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // Blocking GET for the job's project list.
      strResponse = apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody,  headerParams, formParams, contentType, authNames);
      // The container type "array" asks deserialize for a list of Project.class elements, which is
      // then cast without a runtime element check to List<Project>. A null reply returns null
      // rather than an empty list.
      if(strResponse != null)
        return (List<Project>) ApiInvoker.deserialize(strResponse, "array", Project.class);
      else return null;
    } catch (ApiException ex) {
      throw ex;
    }
    catch (InterruptedException ex) {
      throw ex;
    }
    catch (ExecutionException ex) {
      // Server replies with an error status become ApiException with the same code.
      if((ex.getCause() instanceof VolleyError) &&
         (((VolleyError)ex.getCause()).networkResponse != null)) {
        VolleyError volleyError = (VolleyError) ex.getCause();
        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
      }
      // Failures without a server reply escape as the original ExecutionException.
      throw ex;
    } catch (TimeoutException ex) {
      throw ex;
    }
  }
  
  /**
   * Get list of projects for the associated job
   * 
   * @param applicationName Application namespace
  (required)
   * @param jobIdentifier Job identifier
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   */
  public void getProjectsByJob (String applicationName, String jobIdentifier, String xClientIdentifier, String xAPIKey, final Response.Listener<List<Project>> responseListener, final Response.ErrorListener errorListener) {
    // Listener form of getProjectsByJob; responseListener receives the decoded List<Project>.
    Object postBody = null;
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getProjectsByJob", new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectsByJob"));
      // Reported on the caller's thread, and nothing is sent to the server.
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'jobIdentifier' is set
    if (jobIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'jobIdentifier' when calling getProjectsByJob", new ApiException(400, "Missing the required parameter 'jobIdentifier' when calling getProjectsByJob"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getProjectsByJob", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectsByJob"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getProjectsByJob", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectsByJob"));
      errorListener.onErrorResponse(error);
      return;
    }

    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/jobs/{jobIdentifier}".replaceAll("\\{format\\}", "json")
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()))
      .replaceAll("\\{" + "jobIdentifier" + "\\}", apiInvoker.escapeString(jobIdentifier.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // Fresh maps per call; only the two credential headers are added.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      
    };
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";

    if(contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // Hands the request off and returns without waiting.
      apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody,  headerParams, formParams, contentType, authNames, 
        new Response.Listener<String> () {
          @Override
          public void onResponse (String response) {
            try {
              // Decodes the text with the "array" container type into a List<Project>. A decode
              // failure goes to errorListener instead of responseListener.
              responseListener.onResponse((List<Project>) ApiInvoker.deserialize(response, "array", Project.class));
            } catch (ApiException ex) {
              errorListener.onErrorResponse(new VolleyError(ex));
            }
          }
        }
        ,
        new Response.ErrorListener () {
          @Override
          public void onErrorResponse (VolleyError error) {
            // Passes the VolleyError through unchanged.
            errorListener.onErrorResponse(error);
          }
        }
      );
      
    } catch (ApiException ex) {
      // A synchronous ApiException from the invoker is wrapped and sent to errorListener.
      errorListener.onErrorResponse(new VolleyError(ex));
    }
  }
  
  /**
   * Get list of projects for the associated resource path
   * 
   * @param applicationName Application namespace
  (required)
   * @param resourceType Resource type
  (required)
   * @param identifier Identifier associated with the resource
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   * @return List<Project>
   */
  public List<Project> getProjectsByResourcePath (String applicationName, String resourceType, String identifier, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    // Blocking list of the projects tied to a resource, which is identified by a type and an
    // identifier. This is the only endpoint here with five required arguments, and they are all
    // checked in declared order.
    Object postBody = null;
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getProjectsByResourcePath", new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectsByResourcePath"));
      // Stops with code 400 before any of the later four arguments is looked at.
      throw new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectsByResourcePath");
    }
    // verify the required parameter 'resourceType' is set
    if (resourceType == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'resourceType' when calling getProjectsByResourcePath", new ApiException(400, "Missing the required parameter 'resourceType' when calling getProjectsByResourcePath"));
      throw new ApiException(400, "Missing the required parameter 'resourceType' when calling getProjectsByResourcePath");
    }
    // verify the required parameter 'identifier' is set
    if (identifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'identifier' when calling getProjectsByResourcePath", new ApiException(400, "Missing the required parameter 'identifier' when calling getProjectsByResourcePath"));
      // Checked after resourceType, so when both are null the message names 'resourceType'.
      throw new ApiException(400, "Missing the required parameter 'identifier' when calling getProjectsByResourcePath");
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getProjectsByResourcePath", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectsByResourcePath"));
      throw new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectsByResourcePath");
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getProjectsByResourcePath", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectsByResourcePath"));
      throw new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectsByResourcePath");
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/resources/{resourceType}/{identifier}"
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()))
      .replaceAll("\\{" + "resourceType" + "\\}", apiInvoker.escapeString(resourceType.toString()))
      .replaceAll("\\{" + "identifier" + "\\}", apiInvoker.escapeString(identifier.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // For "demo", resourceType "device" and identifier "42", the path is
    // "/api/stardust/v1/applications/demo/projects/resources/device/42". The identifier pattern
    // requires an opening brace right before "identifier", so it cannot match inside
    // "{resourceType}".
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      
    };
    // Empty list, so application/json is passed by the fallback.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";
    
    String strResponse;

    if (contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // Blocking GET for the resource's project list.
      strResponse = apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody,  headerParams, formParams, contentType, authNames);
      // Decoded with the "array" container type into List<Project>; a null reply gives a null
      // return, not an empty list.
      if(strResponse != null)
        return (List<Project>) ApiInvoker.deserialize(strResponse, "array", Project.class);
      else return null;
    } catch (ApiException ex) {
      throw ex;
    }
    catch (InterruptedException ex) {
      throw ex;
    }
    catch (ExecutionException ex) {
      // An error reply from the server is rethrown as ApiException with its status code.
      if((ex.getCause() instanceof VolleyError) &&
         (((VolleyError)ex.getCause()).networkResponse != null)) {
        VolleyError volleyError = (VolleyError) ex.getCause();
        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
      }
      // Keeps the ExecutionException when no server reply is attached.
      throw ex;
    } catch (TimeoutException ex) {
      // Timeouts propagate unchanged.
      throw ex;
    }
  }
  
  /**
   * Get list of projects for the associated resource path
   * 
   * @param applicationName Application namespace
  (required)
   * @param resourceType Resource type
  (required)
   * @param identifier Identifier associated with the resource
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   */
  public void getProjectsByResourcePath (String applicationName, String resourceType, String identifier, String xClientIdentifier, String xAPIKey, final Response.Listener<List<Project>> responseListener, final Response.ErrorListener errorListener) {
    // Listener form of getProjectsByResourcePath. The five required arguments are checked in the
    // same order as in the blocking form.
    Object postBody = null;
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling getProjectsByResourcePath", new ApiException(400, "Missing the required parameter 'applicationName' when calling getProjectsByResourcePath"));
      // Validation errors go to errorListener synchronously and end the call.
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'resourceType' is set
    if (resourceType == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'resourceType' when calling getProjectsByResourcePath", new ApiException(400, "Missing the required parameter 'resourceType' when calling getProjectsByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'identifier' is set
    if (identifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'identifier' when calling getProjectsByResourcePath", new ApiException(400, "Missing the required parameter 'identifier' when calling getProjectsByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling getProjectsByResourcePath", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getProjectsByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling getProjectsByResourcePath", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getProjectsByResourcePath"));
      errorListener.onErrorResponse(error);
      return;
    }

    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/resources/{resourceType}/{identifier}".replaceAll("\\{format\\}", "json")
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()))
      .replaceAll("\\{" + "resourceType" + "\\}", apiInvoker.escapeString(resourceType.toString()))
      .replaceAll("\\{" + "identifier" + "\\}", apiInvoker.escapeString(identifier.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // Fresh per-call maps carrying only the credential headers.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      
    };
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";

    if(contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // Non-blocking hand-off; the wrappers below adapt the reply for the caller.
      apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody,  headerParams, formParams, contentType, authNames, 
        new Response.Listener<String> () {
          @Override
          public void onResponse (String response) {
            try {
              // Decodes the array reply into List<Project>; a decode failure goes to errorListener
              // instead.
              responseListener.onResponse((List<Project>) ApiInvoker.deserialize(response, "array", Project.class));
            } catch (ApiException ex) {
              errorListener.onErrorResponse(new VolleyError(ex));
            }
          }
        }
        ,
        new Response.ErrorListener () {
          @Override
          public void onErrorResponse (VolleyError error) {
            // Forwards the original VolleyError.
            errorListener.onErrorResponse(error);
          }
        }
      );
      
    } catch (ApiException ex) {
      // Wraps a synchronous invoker ApiException for errorListener.
      errorListener.onErrorResponse(new VolleyError(ex));
    }
  }
  
  /**
   * Update existing project
   * 
   * @param request Edit project request payload
  (required)
   * @param applicationName Application namespace
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   */
  public void updateProject (EditProjectRequest request, String applicationName, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    // Blocking update. The edit payload is POSTed to
    // "/api/stardust/v1/applications/{applicationName}/projects/update", with the application name
    // filled in. Nothing is returned, so success is signaled only by returning without an
    // exception.
    Object postBody = request;
    // verify the required parameter 'request' is set
    if (request == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'request' when calling updateProject", new ApiException(400, "Missing the required parameter 'request' when calling updateProject"));
      // Raised before any request is built; the checks run in parameter order, as in the create
      // methods.
      throw new ApiException(400, "Missing the required parameter 'request' when calling updateProject");
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling updateProject", new ApiException(400, "Missing the required parameter 'applicationName' when calling updateProject"));
      throw new ApiException(400, "Missing the required parameter 'applicationName' when calling updateProject");
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling updateProject", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling updateProject"));
      throw new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling updateProject");
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling updateProject", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling updateProject"));
      throw new ApiException(400, "Missing the required parameter 'xAPIKey' when calling updateProject");
    }
    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/update"
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // Per-call map for the two credential headers.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json", "text/json", "application/_*+json"
    };
    // The first listed type wins, so the edit payload is declared as application/json.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";

    if (contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    // Same auth name as every other call.
    String[] authNames = new String[] { "Bearer" };
    try {
      // The reply text is discarded and never decoded, so a reply body that could not be
      // deserialized cannot fail this call.
      apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams, formParams, contentType, authNames);
    } catch (ApiException ex) {
      throw ex;
    }
    catch (InterruptedException ex) {
      throw ex;
    }
    catch (ExecutionException ex) {
      // An error reply from the server is rethrown as ApiException with its status; for example, a
      // 404 for an unknown project surfaces as code 404.
      if((ex.getCause() instanceof VolleyError) &&
         (((VolleyError)ex.getCause()).networkResponse != null)) {
        VolleyError volleyError = (VolleyError) ex.getCause();
        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
      }
      // Keeps the ExecutionException when no server reply is attached.
      throw ex;
    } catch (TimeoutException ex) {
      // Timeouts propagate as TimeoutException.
      throw ex;
    }
  }
  
  /**
   * Update existing project
   * 
   * @param request Edit project request payload
  (required)
   * @param applicationName Application namespace
  (required)
   * @param xClientIdentifier Client identifier
  (required)
   * @param xAPIKey API key
  (required)
   */
  public void updateProject (EditProjectRequest request, String applicationName, String xClientIdentifier, String xAPIKey, final Response.Listener<String> responseListener, final Response.ErrorListener errorListener) {
    // Listener form of updateProject. responseListener receives the reply as raw text.
    Object postBody = request;
    // verify the required parameter 'request' is set
    if (request == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'request' when calling updateProject", new ApiException(400, "Missing the required parameter 'request' when calling updateProject"));
      // A missing argument is reported synchronously through errorListener, and no request is
      // sent.
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'applicationName' is set
    if (applicationName == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'applicationName' when calling updateProject", new ApiException(400, "Missing the required parameter 'applicationName' when calling updateProject"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xClientIdentifier' is set
    if (xClientIdentifier == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xClientIdentifier' when calling updateProject", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling updateProject"));
      errorListener.onErrorResponse(error);
      return;
    }
    // verify the required parameter 'xAPIKey' is set
    if (xAPIKey == null) {
      VolleyError error = new VolleyError("Missing the required parameter 'xAPIKey' when calling updateProject", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling updateProject"));
      errorListener.onErrorResponse(error);
      return;
    }

    // create path and map variables
    String path = "/api/stardust/v1/applications/{applicationName}/projects/update".replaceAll("\\{format\\}", "json")
      .replaceAll("\\{" + "applicationName" + "\\}", apiInvoker.escapeString(applicationName.toString()));

    // query params
    List<Pair> queryParams = new ArrayList<Pair>();
    // Fresh per-call maps; only the two credential headers go in.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, String> formParams = new HashMap<String, String>();

    headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));
    headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

    String[] contentTypes = {
      "application/json","text/json","application/_*+json"
    };
    // Resolves to application/json, as in the blocking update.
    String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";

    if(contentType.startsWith("multipart/form-data")) {
      MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
      postBody = mpBuilder.build();
    }

    String[] authNames = new String[] { "Bearer" };
    try {
      // Hands the update off and returns immediately.
      apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams, formParams, contentType, authNames, 
        new Response.Listener<String> () {
          @Override
          public void onResponse (String response) {
            // Unlike the other listener forms, the reply text goes to responseListener without
            // passing through deserialize. The caller therefore receives the body as the invoker
            // produced it, and no decoding failure can reach errorListener here.
            responseListener.onResponse(response);
          }
        }
        ,
        new Response.ErrorListener () {
          @Override
          public void onErrorResponse (VolleyError error) {
            // HTTP and network failures are forwarded as the original VolleyError.
            errorListener.onErrorResponse(error);
          }
        }
      );
      
    } catch (ApiException ex) {
      // A synchronous ApiException from invokeAPI is wrapped and delivered to errorListener on the
      // calling thread.
      errorListener.onErrorResponse(new VolleyError(ex));
    }
  }
}
