/*
 * Wraps three photo endpoints of the platform's HTTP API: listing an album's photos, listing a
 * portal's photos and requesting pre-signed URLs. Each endpoint has a blocking form and a Volley
 * callback form. Both forms follow the same steps: check required arguments, fill the portal and
 * album identifiers into the path template, put the client identifier and API key into per-call
 * headers, then hand everything to the ApiInvoker held in apiInvoker together with basePath. The
 * blocking form returns the deserialized body or throws, and the callback form routes every
 * outcome, including argument errors, to the caller's listeners.
 */
package com.torvatia.stardust.android.client.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvatia.stardust.android.client.model.CreatePreSignedUrlsRequest;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Allows access to platform photos
 */
public class PhotosV1Api {
    /**
     * Host prefix put in front of every relative endpoint path. It is read on each call, so a
     * setBasePath call affects only requests built after it.
     */
    String basePath = "https://api.example";
    /**
     * Invoker obtained from ApiInvoker.getInstance() when this object is constructed. Every
     * request, header default and escaping helper in this class goes through this one reference.
     */
    ApiInvoker apiInvoker = ApiInvoker.getInstance();

    /**
     * Registers a header on the invoker's default set rather than on this object, so it applies to
     * later requests sent through that invoker, not only to the next call here.
     */
    public void addHeader(String key, String value) {
        getInvoker().addDefaultHeader(key, value);
    }

    /**
     * Exposes the same invoker the endpoint methods use, so changes made through it, such as
     * default headers, also shape their requests.
     */
    public ApiInvoker getInvoker() {
        return apiInvoker;
    }

    /**
     * Replaces the host prefix used by all endpoint methods. Its value is joined with paths that
     * start with "/", so it should not end with a slash if a double slash is unwanted.
     */
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getBasePath() {
        return basePath;
    }

    /**
     * @param portalIdentifier Portal Identifier (required)
     * @param albumIdentifier The album identifier (required)
     * @param xClientIdentifier The application identifier provided (required)
     * @param xAPIKey The API key provided (required)
     * @return File
     */
      public File getPhotosForAlbum (String portalIdentifier, String albumIdentifier, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // A GET request has no body, and nothing below replaces this null for this endpoint.
        Object postBody = null;

        // verify the required parameter 'portalIdentifier' is set
           if (portalIdentifier == null) {
               new com.android.volley.VolleyError("Missing the required parameter 'portalIdentifier' when calling getPhotosForAlbum", new ApiException(400, "Missing the required parameter 'portalIdentifier' when calling getPhotosForAlbum"));
               // The checks run in parameter order, so if several arguments are null only the
               // first is reported. The 400 status is set here on the client before any network
               // traffic happens.
               throw new ApiException(400, "Missing the required parameter 'portalIdentifier' when calling getPhotosForAlbum");
           }
           // verify the required parameter 'albumIdentifier' is set
           if (albumIdentifier == null) {
               new com.android.volley.VolleyError("Missing the required parameter 'albumIdentifier' when calling getPhotosForAlbum", new ApiException(400, "Missing the required parameter 'albumIdentifier' when calling getPhotosForAlbum"));
               throw new ApiException(400, "Missing the required parameter 'albumIdentifier' when calling getPhotosForAlbum");
           }
           // verify the required parameter 'xClientIdentifier' is set
           if (xClientIdentifier == null) {
               new com.android.volley.VolleyError("Missing the required parameter 'xClientIdentifier' when calling getPhotosForAlbum", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getPhotosForAlbum"));
               throw new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getPhotosForAlbum");
           }
           // verify the required parameter 'xAPIKey' is set
           if (xAPIKey == null) {
               new com.android.volley.VolleyError("Missing the required parameter 'xAPIKey' when calling getPhotosForAlbum", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getPhotosForAlbum"));
               throw new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getPhotosForAlbum");
           }

        // create path and map variables
        String localVarPath = "/api/stardust/v1/portals/{portalIdentifier}/photos/album/{albumIdentifier}";

        // Fills the template placeholder with the escaped identifier. For example, portal "p1" and
        // album "a7" give "/api/stardust/v1/portals/p1/photos/album/a7" if escapeString leaves
        // both values unchanged.
        localVarPath = localVarPath.replaceAll("\\{" + "portalIdentifier" + "\\}", apiInvoker.escapeString(portalIdentifier.toString()));

        // Runs after the portal substitution on the already partly filled path. Each placeholder
        // name occurs once, so the order of the two replacements does not change the result.
        localVarPath = localVarPath.replaceAll("\\{" + "albumIdentifier" + "\\}", apiInvoker.escapeString(albumIdentifier.toString()));

        // query, header and form params
        List<Pair> queryParams = new ArrayList<Pair>();
        // Fresh per-call maps, so headers set for one call never carry over to another. Form
        // parameters stay empty for this endpoint.
        Map<String, String> headerParams = new HashMap<String, String>();
        Map<String, String> formParams = new HashMap<String, String>();

        // Credentials travel as headers on every call rather than as query parameters. Both are
        // added after the null checks, so parameterToString never sees a null here.
        headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));

        headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

        // Because the content type is fixed to JSON, the multipart check below fails and postBody
        // stays null.
        final String localVarContentType = "application/json";

        if(localVarContentType.startsWith("multipart/form-data")) {
            // file uploading support
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
                postBody = localVarBuilder.build();
        }

        // Names the auth scheme for invokeAPI to apply. This method only passes the name and does
        // not set a token itself.
        String[] localVarAuthNames = new String[] {  "Bearer" };

        try {
            // Blocking call: it waits for the HTTP result and may surface InterruptedException,
            // ExecutionException or TimeoutException from that wait. All of these are handled
            // below.
            String localVarResponse = apiInvoker.invokeAPI(basePath, localVarPath, "GET", queryParams, postBody, headerParams, formParams, localVarContentType, localVarAuthNames);
            // A null response string becomes a null return value rather than an exception, so
            // callers must check for null.
            if(localVarResponse != null){
                // Turns the response text into the declared return type. A parse failure comes
                // back as an ApiException, which the catch below passes on unchanged.
                return (File) ApiInvoker.deserialize(localVarResponse, "", File.class);
            }
            else {
                return null;
            }
        } catch (ApiException ex) {
           throw ex;
        } catch (InterruptedException ex) {
           throw ex;
        } catch (ExecutionException ex) {
                        // Volley reports HTTP failures wrapped in ExecutionException. When the
                        // cause is a VolleyError that carries a network response, the server's
                        // status code is lifted into an ApiException so callers can branch on it.
                        if(ex.getCause() instanceof VolleyError) {
                                VolleyError volleyError = (VolleyError) ex.getCause();
                                if (volleyError.networkResponse != null) {
                                        // For example, a 404 reply becomes ApiException(404,
                                        // message from the VolleyError). The original
                                        // ExecutionException and its stack are not kept.
                                        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
                                }
                        }
            // Reached when the cause is not a VolleyError, or when it has no network response (for
            // example a connection failure). The ExecutionException is then rethrown as it is.
            throw ex;
        } catch (TimeoutException ex) {
           throw ex;
        }

      }

       /**
        * @param portalIdentifier Portal Identifier (required)
        * @param albumIdentifier The album identifier (required)
        * @param xClientIdentifier The application identifier provided (required)
        * @param xAPIKey The API key provided (required)
        * @param responseListener  A listener for successful responses
        * @param errorListener A listener for errors
        */
      public void getPhotosForAlbum (String portalIdentifier, String albumIdentifier, String xClientIdentifier, String xAPIKey, final Response.Listener<File> responseListener, final Response.ErrorListener errorListener) {
        // Callback form of the album lookup: it never throws to the caller, and every failure ends
        // in errorListener, so errorListener must not be null.
        Object postBody = null;

        // verify the required parameter 'portalIdentifier' is set
           if (portalIdentifier == null) {
               // Reports the missing argument through the error listener with the same 400
               // ApiException as the blocking form, then returns before any request is built.
               errorListener.onErrorResponse(new com.android.volley.VolleyError("Missing the required parameter 'portalIdentifier' when calling getPhotosForAlbum", new ApiException(400, "Missing the required parameter 'portalIdentifier' when calling getPhotosForAlbum")));
               return;
           }
           // verify the required parameter 'albumIdentifier' is set
           if (albumIdentifier == null) {
               errorListener.onErrorResponse(new com.android.volley.VolleyError("Missing the required parameter 'albumIdentifier' when calling getPhotosForAlbum", new ApiException(400, "Missing the required parameter 'albumIdentifier' when calling getPhotosForAlbum")));
               return;
           }
           // verify the required parameter 'xClientIdentifier' is set
           if (xClientIdentifier == null) {
               errorListener.onErrorResponse(new com.android.volley.VolleyError("Missing the required parameter 'xClientIdentifier' when calling getPhotosForAlbum", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getPhotosForAlbum")));
               return;
           }
           // verify the required parameter 'xAPIKey' is set
           if (xAPIKey == null) {
               errorListener.onErrorResponse(new com.android.volley.VolleyError("Missing the required parameter 'xAPIKey' when calling getPhotosForAlbum", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getPhotosForAlbum")));
               return;
           }

        // create path and map variables
        String localVarPath = "/api/stardust/v1/portals/{portalIdentifier}/photos/album/{albumIdentifier}".replaceAll("\\{format\\}","json");

        // Same substitution as the blocking form, so both forms of an endpoint hit an identical
        // URL for the same arguments.
        localVarPath = localVarPath.replaceAll("\\{" + "portalIdentifier" + "\\}", apiInvoker.escapeString(portalIdentifier.toString()));

        localVarPath = localVarPath.replaceAll("\\{" + "albumIdentifier" + "\\}", apiInvoker.escapeString(albumIdentifier.toString()));

        // query, header and form params
        List<Pair> queryParams = new ArrayList<Pair>();
        Map<String, String> headerParams = new HashMap<String, String>();
        Map<String, String> formParams = new HashMap<String, String>();

        headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));

        headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

        final String localVarContentType = "application/json";

        if(localVarContentType.startsWith("multipart/form-data")) {
            // file uploading support
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
                postBody = localVarBuilder.build();
        }

        String[] localVarAuthNames = new String[] {  "Bearer" };

        try {
            // Non-blocking: this returns once the request is handed to the invoker, and the result
            // arrives later through one of the two anonymous listeners.
            apiInvoker.invokeAPI(basePath, localVarPath, "GET", queryParams, postBody, headerParams, formParams, localVarContentType, localVarAuthNames, new Response.Listener<String>() {

               @Override
               public void onResponse(String localVarResponse) {

                 try {

                     // Deserialization happens inside the success callback, so a body that cannot
                     // be converted is reported as an error instead of reaching responseListener.
                     responseListener.onResponse((File) ApiInvoker.deserialize(localVarResponse, "", File.class));

                 } catch (ApiException exception) {
                     // Wraps the conversion failure in a VolleyError so the caller handles parse
                     // errors and HTTP errors through one listener type.
                     errorListener.onErrorResponse(new VolleyError(exception));
                 }

               }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // HTTP and network errors pass through as Volley built them, so
                    // networkResponse and its status code stay available to the caller.
                    errorListener.onErrorResponse(error);
                }
            });
        } catch (ApiException ex) {
            // Covers failures that invokeAPI raises synchronously, before any callback exists, so
            // these also end in errorListener instead of escaping this method.
            errorListener.onErrorResponse(new VolleyError(ex));
        }

      }

    /**
     * @param portalIdentifier Portal Identifier (required)
     * @param xClientIdentifier The application identifier provided (required)
     * @param xAPIKey The API key provided (required)
     * @param limit The maximum number to return (optional)
     * @return File
     */
      public File getPhotosForPortal (String portalIdentifier, String xClientIdentifier, String xAPIKey, Integer limit) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // Blocking listing of all photos in a portal. It differs from the album lookup only in its
        // path and the optional limit query parameter.
        Object postBody = null;

        // verify the required parameter 'portalIdentifier' is set
           if (portalIdentifier == null) {
               new com.android.volley.VolleyError("Missing the required parameter 'portalIdentifier' when calling getPhotosForPortal", new ApiException(400, "Missing the required parameter 'portalIdentifier' when calling getPhotosForPortal"));
               // No album identifier is needed here; the portal identifier, client identifier and
               // API key are the only required arguments.
               throw new ApiException(400, "Missing the required parameter 'portalIdentifier' when calling getPhotosForPortal");
           }
           // verify the required parameter 'xClientIdentifier' is set
           if (xClientIdentifier == null) {
               new com.android.volley.VolleyError("Missing the required parameter 'xClientIdentifier' when calling getPhotosForPortal", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getPhotosForPortal"));
               throw new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getPhotosForPortal");
           }
           // verify the required parameter 'xAPIKey' is set
           if (xAPIKey == null) {
               new com.android.volley.VolleyError("Missing the required parameter 'xAPIKey' when calling getPhotosForPortal", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getPhotosForPortal"));
               throw new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getPhotosForPortal");
           }

        // create path and map variables
        String localVarPath = "/api/stardust/v1/portals/{portalIdentifier}/photos";

        // Only one placeholder exists in this template. For example, portal "p1" yields
        // "/api/stardust/v1/portals/p1/photos" if escapeString leaves it unchanged.
        localVarPath = localVarPath.replaceAll("\\{" + "portalIdentifier" + "\\}", apiInvoker.escapeString(portalIdentifier.toString()));

        // query, header and form params
        List<Pair> queryParams = new ArrayList<Pair>();
        Map<String, String> headerParams = new HashMap<String, String>();
        Map<String, String> formParams = new HashMap<String, String>();

         // limit is the only query parameter and is not checked for null, since it is optional.
         // The pairs that parameterToPairs returns are appended to the query list.
         queryParams.addAll(ApiInvoker.parameterToPairs("", "limit", limit));

        headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));

        headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

        final String localVarContentType = "application/json";

        if(localVarContentType.startsWith("multipart/form-data")) {
            // file uploading support
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
                postBody = localVarBuilder.build();
        }

        String[] localVarAuthNames = new String[] {  "Bearer" };

        try {
            // Same blocking GET as the album lookup, now with the query list carrying limit.
            String localVarResponse = apiInvoker.invokeAPI(basePath, localVarPath, "GET", queryParams, postBody, headerParams, formParams, localVarContentType, localVarAuthNames);
            if(localVarResponse != null){
                return (File) ApiInvoker.deserialize(localVarResponse, "", File.class);
            }
            else {
                return null;
            }
        } catch (ApiException ex) {
           throw ex;
        } catch (InterruptedException ex) {
           throw ex;
        } catch (ExecutionException ex) {
                        // Same error mapping as the album lookup: only a VolleyError with a
                        // network response becomes an ApiException with the server's status.
                        if(ex.getCause() instanceof VolleyError) {
                                VolleyError volleyError = (VolleyError) ex.getCause();
                                if (volleyError.networkResponse != null) {
                                        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
                                }
                        }
            throw ex;
        } catch (TimeoutException ex) {
           throw ex;
        }

      }

       /**
        * @param portalIdentifier Portal Identifier (required)
        * @param xClientIdentifier The application identifier provided (required)
        * @param xAPIKey The API key provided (required)
        * @param limit The maximum number to return (optional)
        * @param responseListener  A listener for successful responses
        * @param errorListener A listener for errors
        */
      public void getPhotosForPortal (String portalIdentifier, String xClientIdentifier, String xAPIKey, Integer limit, final Response.Listener<File> responseListener, final Response.ErrorListener errorListener) {
        // Callback form of the portal listing. Argument errors, transport errors and parse errors
        // all arrive at errorListener, and responseListener receives only a converted result.
        Object postBody = null;

        // verify the required parameter 'portalIdentifier' is set
           if (portalIdentifier == null) {
               // The early return keeps a null identifier away from the toString call in the path
               // substitution below.
               errorListener.onErrorResponse(new com.android.volley.VolleyError("Missing the required parameter 'portalIdentifier' when calling getPhotosForPortal", new ApiException(400, "Missing the required parameter 'portalIdentifier' when calling getPhotosForPortal")));
               return;
           }
           // verify the required parameter 'xClientIdentifier' is set
           if (xClientIdentifier == null) {
               errorListener.onErrorResponse(new com.android.volley.VolleyError("Missing the required parameter 'xClientIdentifier' when calling getPhotosForPortal", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getPhotosForPortal")));
               return;
           }
           // verify the required parameter 'xAPIKey' is set
           if (xAPIKey == null) {
               errorListener.onErrorResponse(new com.android.volley.VolleyError("Missing the required parameter 'xAPIKey' when calling getPhotosForPortal", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getPhotosForPortal")));
               return;
           }

        // create path and map variables
        String localVarPath = "/api/stardust/v1/portals/{portalIdentifier}/photos".replaceAll("\\{format\\}","json");

        localVarPath = localVarPath.replaceAll("\\{" + "portalIdentifier" + "\\}", apiInvoker.escapeString(portalIdentifier.toString()));

        // query, header and form params
        List<Pair> queryParams = new ArrayList<Pair>();
        Map<String, String> headerParams = new HashMap<String, String>();
        Map<String, String> formParams = new HashMap<String, String>();

         // Built the same way as in the blocking form, so both forms send an identical query for
         // the same limit.
         queryParams.addAll(ApiInvoker.parameterToPairs("", "limit", limit));

        headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));

        headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

        final String localVarContentType = "application/json";

        if(localVarContentType.startsWith("multipart/form-data")) {
            // file uploading support
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
                postBody = localVarBuilder.build();
        }

        String[] localVarAuthNames = new String[] {  "Bearer" };

        try {
            // The request is queued here and the method returns at once; nothing is returned to
            // the caller directly.
            apiInvoker.invokeAPI(basePath, localVarPath, "GET", queryParams, postBody, headerParams, formParams, localVarContentType, localVarAuthNames, new Response.Listener<String>() {

               @Override
               public void onResponse(String localVarResponse) {

                 try {

                     // The response text is converted the same way as in the blocking form; only
                     // the delivery of the result differs.
                     responseListener.onResponse((File) ApiInvoker.deserialize(localVarResponse, "", File.class));

                 } catch (ApiException exception) {
                     errorListener.onErrorResponse(new VolleyError(exception));
                 }

               }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    errorListener.onErrorResponse(error);
                }
            });
        } catch (ApiException ex) {
            // Synchronous invoker failures are wrapped like callback failures, so the caller never
            // has to catch anything from this method.
            errorListener.onErrorResponse(new VolleyError(ex));
        }

      }

    /**
     * Gets a list of pre-signed urls
     * @param portalIdentifier Portal Identifier (required)
     * @param request Photo upload request object (required)
     * @param xClientIdentifier The application identifier provided (required)
     * @param xAPIKey The API key provided (required)
     * @return File
     */
      public File getPreSignedUrls (String portalIdentifier, CreatePreSignedUrlsRequest request, String xClientIdentifier, String xAPIKey) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // Blocking POST that sends request as the JSON body and returns the deserialized reply.
        Object postBody = null;

        // verify the required parameter 'portalIdentifier' is set
           if (portalIdentifier == null) {
               new com.android.volley.VolleyError("Missing the required parameter 'portalIdentifier' when calling getPreSignedUrls", new ApiException(400, "Missing the required parameter 'portalIdentifier' when calling getPreSignedUrls"));
               throw new ApiException(400, "Missing the required parameter 'portalIdentifier' when calling getPreSignedUrls");
           }
           // verify the required parameter 'request' is set
           if (request == null) {
               new com.android.volley.VolleyError("Missing the required parameter 'request' when calling getPreSignedUrls", new ApiException(400, "Missing the required parameter 'request' when calling getPreSignedUrls"));
               // request is required because it becomes the POST body; a null value stops the call
               // with a client-side 400.
               throw new ApiException(400, "Missing the required parameter 'request' when calling getPreSignedUrls");
           }
           // verify the required parameter 'xClientIdentifier' is set
           if (xClientIdentifier == null) {
               new com.android.volley.VolleyError("Missing the required parameter 'xClientIdentifier' when calling getPreSignedUrls", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getPreSignedUrls"));
               throw new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getPreSignedUrls");
           }
           // verify the required parameter 'xAPIKey' is set
           if (xAPIKey == null) {
               new com.android.volley.VolleyError("Missing the required parameter 'xAPIKey' when calling getPreSignedUrls", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getPreSignedUrls"));
               throw new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getPreSignedUrls");
           }

        // create path and map variables
        String localVarPath = "/api/stardust/v1/portals/{portalIdentifier}/photos/presigned";

        // For example, portal "p1" yields "/api/stardust/v1/portals/p1/photos/presigned" if
        // escapeString leaves it unchanged.
        localVarPath = localVarPath.replaceAll("\\{" + "portalIdentifier" + "\\}", apiInvoker.escapeString(portalIdentifier.toString()));

        // query, header and form params
        List<Pair> queryParams = new ArrayList<Pair>();
        Map<String, String> headerParams = new HashMap<String, String>();
        Map<String, String> formParams = new HashMap<String, String>();

        headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));

        headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

        // Lists the media types this endpoint accepts, but only the first entry is ever sent.
        final String[] localVarContentTypes = {
          "application/json", "text/json", "application/_*+json", 
        };
        // Picks "application/json", which does not start with "multipart/form-data", so the else
        // branch below always runs and the request object becomes the body.
        final String localVarContentType = localVarContentTypes[0];

        if(localVarContentType.startsWith("multipart/form-data")) {
            // file uploading support
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
                postBody = localVarBuilder.build();
        } else {
            // The model object is passed to the invoker as it is; turning it into JSON is left to
            // invokeAPI.
            postBody = request;
        }

        String[] localVarAuthNames = new String[] {  "Bearer" };

        try {
            // Uses POST with the request object as the body; the query and form collections stay
            // empty.
            String localVarResponse = apiInvoker.invokeAPI(basePath, localVarPath, "POST", queryParams, postBody, headerParams, formParams, localVarContentType, localVarAuthNames);
            if(localVarResponse != null){
                return (File) ApiInvoker.deserialize(localVarResponse, "", File.class);
            }
            else {
                return null;
            }
        } catch (ApiException ex) {
           throw ex;
        } catch (InterruptedException ex) {
           throw ex;
        } catch (ExecutionException ex) {
                        // Same unwrapping as the GET endpoints: for instance a 400 reply from the
                        // server turns into ApiException(400, ...) for the caller.
                        if(ex.getCause() instanceof VolleyError) {
                                VolleyError volleyError = (VolleyError) ex.getCause();
                                if (volleyError.networkResponse != null) {
                                        // The server's status replaces the generic
                                        // ExecutionException, so callers can tell a rejected
                                        // request apart from a timeout or interruption.
                                        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
                                }
                        }
            throw ex;
        } catch (TimeoutException ex) {
           throw ex;
        }

      }

       /**
        * Gets a list of pre-signed urls
        *
        * @param portalIdentifier Portal Identifier (required)
        * @param request Photo upload request object (required)
        * @param xClientIdentifier The application identifier provided (required)
        * @param xAPIKey The API key provided (required)
        * @param responseListener  A listener for successful responses
        * @param errorListener A listener for errors
        */
      public void getPreSignedUrls (String portalIdentifier, CreatePreSignedUrlsRequest request, String xClientIdentifier, String xAPIKey, final Response.Listener<File> responseListener, final Response.ErrorListener errorListener) {
        // Callback form of the pre-signed URL request. Its checks and body choice match the
        // blocking form, but it reports outcomes through the listeners.
        Object postBody = null;

        // verify the required parameter 'portalIdentifier' is set
           if (portalIdentifier == null) {
               errorListener.onErrorResponse(new com.android.volley.VolleyError("Missing the required parameter 'portalIdentifier' when calling getPreSignedUrls", new ApiException(400, "Missing the required parameter 'portalIdentifier' when calling getPreSignedUrls")));
               return;
           }
           // verify the required parameter 'request' is set
           if (request == null) {
               // Checked before the credentials, so a call missing both request and xAPIKey
               // reports only the missing request.
               errorListener.onErrorResponse(new com.android.volley.VolleyError("Missing the required parameter 'request' when calling getPreSignedUrls", new ApiException(400, "Missing the required parameter 'request' when calling getPreSignedUrls")));
               return;
           }
           // verify the required parameter 'xClientIdentifier' is set
           if (xClientIdentifier == null) {
               errorListener.onErrorResponse(new com.android.volley.VolleyError("Missing the required parameter 'xClientIdentifier' when calling getPreSignedUrls", new ApiException(400, "Missing the required parameter 'xClientIdentifier' when calling getPreSignedUrls")));
               return;
           }
           // verify the required parameter 'xAPIKey' is set
           if (xAPIKey == null) {
               errorListener.onErrorResponse(new com.android.volley.VolleyError("Missing the required parameter 'xAPIKey' when calling getPreSignedUrls", new ApiException(400, "Missing the required parameter 'xAPIKey' when calling getPreSignedUrls")));
               return;
           }

        // create path and map variables
        String localVarPath = "/api/stardust/v1/portals/{portalIdentifier}/photos/presigned".replaceAll("\\{format\\}","json");

        localVarPath = localVarPath.replaceAll("\\{" + "portalIdentifier" + "\\}", apiInvoker.escapeString(portalIdentifier.toString()));

        // query, header and form params
        List<Pair> queryParams = new ArrayList<Pair>();
        Map<String, String> headerParams = new HashMap<String, String>();
        Map<String, String> formParams = new HashMap<String, String>();

        headerParams.put("X-Client-Identifier", ApiInvoker.parameterToString(xClientIdentifier));

        headerParams.put("X-API-Key", ApiInvoker.parameterToString(xAPIKey));

        final String[] localVarContentTypes = {
          "application/json", "text/json", "application/_*+json", 
        };
        // The same first-entry choice as the blocking form, so postBody is set to request below.
        final String localVarContentType = localVarContentTypes[0];

        if(localVarContentType.startsWith("multipart/form-data")) {
            // file uploading support
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
                postBody = localVarBuilder.build();
        } else {
            // The caller's object is sent directly, so changing it after this call but before the
            // request is serialized may affect what is sent.
            postBody = request;
        }

        String[] localVarAuthNames = new String[] {  "Bearer" };

        try {
            // Queues the POST; the caller learns of success or failure only through its listeners.
            apiInvoker.invokeAPI(basePath, localVarPath, "POST", queryParams, postBody, headerParams, formParams, localVarContentType, localVarAuthNames, new Response.Listener<String>() {

               @Override
               public void onResponse(String localVarResponse) {

                 try {

                     // A reply that cannot be converted goes to errorListener, so responseListener
                     // receives only converted values.
                     responseListener.onResponse((File) ApiInvoker.deserialize(localVarResponse, "", File.class));

                 } catch (ApiException exception) {
                     errorListener.onErrorResponse(new VolleyError(exception));
                 }

               }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    errorListener.onErrorResponse(error);
                }
            });
        } catch (ApiException ex) {
            // Last error path: a synchronous invoker failure is wrapped the same way as in the GET
            // callback forms, keeping error handling the same across every callback method in this
            // class.
            errorListener.onErrorResponse(new VolleyError(ex));
        }

      }

  }
