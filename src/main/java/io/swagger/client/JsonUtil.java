/*
 * Converts between JSON text and the client's model classes using one shared Gson configuration:
 * null fields are written out, dates use a fixed pattern, and a custom Date adapter is registered.
 * A static block sets up the shared builder once, and each public entry point builds a fresh Gson
 * from it through getGson. serialize turns any object into JSON. The two deserialize methods do
 * not hand the Class straight to Gson; they pass its simple name to a lookup that compares it,
 * ignoring case, against a fixed list of model names and returns the matching single or List type.
 * A class whose simple name is not listed is parsed as plain Object or List<Object>, so a new
 * model class needs a branch in both lookups plus an import before it deserializes into its own
 * type.
 */
package io.swagger.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torvatia.stardust.android.client.model.Address;
import com.torvatia.stardust.android.client.model.AddressRequest;
import com.torvatia.stardust.android.client.model.AddressRequest2;
import com.torvatia.stardust.android.client.model.AddressType;
import com.torvatia.stardust.android.client.model.AlbumInfoResponse;
import com.torvatia.stardust.android.client.model.ApiAuthRequest;
import com.torvatia.stardust.android.client.model.ApiAuthToken;
import com.torvatia.stardust.android.client.model.ApiVersion;
import com.torvatia.stardust.android.client.model.AppointmentSummaryResponse;
import com.torvatia.stardust.android.client.model.AppointmentTrackingInfoResponse;
import com.torvatia.stardust.android.client.model.ClaimRequest;
import com.torvatia.stardust.android.client.model.CommunicationPreference;
import com.torvatia.stardust.android.client.model.CoordinatesRequest;
import com.torvatia.stardust.android.client.model.CreateInviteRequest;
import com.torvatia.stardust.android.client.model.CreateNoteRequest;
import com.torvatia.stardust.android.client.model.CreateNoteResponse;
import com.torvatia.stardust.android.client.model.CreatePreSignedUrlsRequest;
import com.torvatia.stardust.android.client.model.CreateProjectFeedbackRequest;
import com.torvatia.stardust.android.client.model.CreateProjectGroupRequest;
import com.torvatia.stardust.android.client.model.CreateProjectRequest;
import com.torvatia.stardust.android.client.model.CurrentStateResponse;
import com.torvatia.stardust.android.client.model.DeleteInviteRequest;
import com.torvatia.stardust.android.client.model.DeliveryMechanism;
import com.torvatia.stardust.android.client.model.DeliveryStatus;
import com.torvatia.stardust.android.client.model.DocumentInfo;
import com.torvatia.stardust.android.client.model.DocumentUrlType;
import com.torvatia.stardust.android.client.model.EditParticipantRequest;
import com.torvatia.stardust.android.client.model.EditProjectRequest;
import com.torvatia.stardust.android.client.model.EntityType;
import com.torvatia.stardust.android.client.model.EventFlowResponse;
import com.torvatia.stardust.android.client.model.EventFlowStateResponse;
import com.torvatia.stardust.android.client.model.EventStateRequest;
import com.torvatia.stardust.android.client.model.FileStatus;
import com.torvatia.stardust.android.client.model.ImageAnalyticsRequest;
import com.torvatia.stardust.android.client.model.ImageAnalyticsResponse;
import com.torvatia.stardust.android.client.model.ImageDataRequest;
import com.torvatia.stardust.android.client.model.InternalMessageResponse;
import com.torvatia.stardust.android.client.model.InternalPortalListResponse;
import com.torvatia.stardust.android.client.model.InternalPortalResponse;
import com.torvatia.stardust.android.client.model.Invite;
import com.torvatia.stardust.android.client.model.InviteParticipantResponse;
import com.torvatia.stardust.android.client.model.InviteResponse;
import com.torvatia.stardust.android.client.model.LocationRequest;
import com.torvatia.stardust.android.client.model.MapBoxFeature;
import com.torvatia.stardust.android.client.model.MapBoxGeoContext;
import com.torvatia.stardust.android.client.model.MapBoxGeoResponse;
import com.torvatia.stardust.android.client.model.MapBoxGeometry;
import com.torvatia.stardust.android.client.model.MapBoxLocationResponse;
import com.torvatia.stardust.android.client.model.MapBoxMatrixResponse;
import com.torvatia.stardust.android.client.model.MapBoxProperty;
import com.torvatia.stardust.android.client.model.MessageData;
import com.torvatia.stardust.android.client.model.MessageLookup;
import com.torvatia.stardust.android.client.model.NoteInfoResponse;
import com.torvatia.stardust.android.client.model.NotificationRequest;
import com.torvatia.stardust.android.client.model.NotificationType;
import com.torvatia.stardust.android.client.model.Participant;
import com.torvatia.stardust.android.client.model.ParticipantRequest;
import com.torvatia.stardust.android.client.model.ParticipantResponse;
import com.torvatia.stardust.android.client.model.ParticipantType;
import com.torvatia.stardust.android.client.model.PhoneNumber;
import com.torvatia.stardust.android.client.model.PhoneNumberType;
import com.torvatia.stardust.android.client.model.PhotoInfoResponse;
import com.torvatia.stardust.android.client.model.Portal;
import com.torvatia.stardust.android.client.model.PortalAuthRequest;
import com.torvatia.stardust.android.client.model.PortalExistsResponse;
import com.torvatia.stardust.android.client.model.PortalFilterItemRequest;
import com.torvatia.stardust.android.client.model.PortalFilterRequest;
import com.torvatia.stardust.android.client.model.PortalFilterType;
import com.torvatia.stardust.android.client.model.PortalPhotoRequest;
import com.torvatia.stardust.android.client.model.PortalStatus;
import com.torvatia.stardust.android.client.model.PortalStatusResponse;
import com.torvatia.stardust.android.client.model.PortalType;
import com.torvatia.stardust.android.client.model.PreSignedUrlsResponse;
import com.torvatia.stardust.android.client.model.PresignedPhoto;
import com.torvatia.stardust.android.client.model.PresignedPhotoInfo;
import com.torvatia.stardust.android.client.model.ProblemDetails;
import com.torvatia.stardust.android.client.model.Project;
import com.torvatia.stardust.android.client.model.ProjectFeedbackResponse;
import com.torvatia.stardust.android.client.model.ProjectGroup;
import com.torvatia.stardust.android.client.model.RefreshTokenRequest;
import com.torvatia.stardust.android.client.model.State;
import com.torvatia.stardust.android.client.model.Status;
import com.torvatia.stardust.android.client.model.TagCategory;
import com.torvatia.stardust.android.client.model.TagDataResponse;
import com.torvatia.stardust.android.client.model.TagRequest;
import com.torvatia.stardust.android.client.model.TagResponse;
import com.torvatia.stardust.android.client.model.TokenValidationRequest;
import com.torvatia.stardust.android.client.model.TokenValidationResponse;
import com.torvatia.stardust.android.client.model.UserAuthToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Has only static members, so it is used without an instance; the one piece of shared state is the
 * builder below.
 */
public class JsonUtil {
    /**
     * getGson reads this configuration on every call. Because the field is public and not final,
     * any code can replace it or configure it further, and every Gson built afterwards, and so
     * every later serialize or deserialize call, reflects that change. Gson objects already built
     * keep the settings they were created with.
     */
    public static GsonBuilder gsonBuilder;

    static {
        // Runs once, when the class is first initialized, so the builder is configured before any
        // static method here can use it.
        gsonBuilder = new GsonBuilder();
        // By default Gson leaves out fields whose value is null. With this setting they appear as
        // JSON null, so serialized output carries each serialized field of the model whether or
        // not it has a value.
        gsonBuilder.serializeNulls();
        // Pattern for Gson's built-in Date handling: year-month-day, a literal T, then hours,
        // minutes, seconds and three-digit milliseconds, then a numeric zone offset of the form
        // +0100 for the Z letter.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // Gson consults adapters registered this way before the date format set above. Whatever
        // Date conversion DateDeserializer provides therefore overrides that pattern in that
        // direction, and a direction it does not provide still falls back to the pattern.
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
    }

    /**
     * Builds a new Gson from the shared builder on each call rather than caching one. Later
     * changes to gsonBuilder therefore apply from the next call onward, and each serialize or
     * deserialize call pays for one Gson construction.
     */
    public static Gson getGson() {
        return gsonBuilder.create();
    }

    /**
     * Gson picks the fields to write from the runtime class of obj, and a null obj yields the text
     * null. Gson does not know the generic arguments of obj itself, such as the element type of a
     * List, so elements are written according to their own runtime classes.
     */
    public static String serialize(Object obj) {
        // Nothing is caught here, so any exception Gson raises while writing obj reaches the
        // caller.
        return getGson().toJson(obj);
    }

    /**
     * Parses a JSON array into a List of the model named by cls. T is unchecked: the caller's
     * declared target decides the cast, so assigning the result to something that is not a List
     * throws ClassCastException where it is assigned. A null jsonString gives null. A cls with an
     * unlisted simple name gives a list of plain maps, strings, doubles and booleans instead of
     * model objects.
     */
    public static <T> T deserializeToList(String jsonString, Class cls) {
        // Gson needs the full generic List type, not just cls, to know what each array element
        // becomes. cls alone would describe a single object rather than an array, and Gson would
        // reject the array text.
        return getGson().fromJson(jsonString, getListTypeForDeserialization(cls));
    }

    /**
     * Parses one JSON value into the model named by cls, with the same unchecked T as
     * deserializeToList. Malformed text, or text whose shape does not match the chosen type,
     * surfaces as Gson's JsonSyntaxException, which is not caught here.
     */
    public static <T> T deserializeToObject(String jsonString, Class cls) {
        // The type handed to Gson comes from the name lookup, not from cls itself. A matching name
        // gives the imported model class, and any other name gives Object, which Gson turns into a
        // map, list, string, double or boolean depending on the JSON.
        return getGson().fromJson(jsonString, getTypeForDeserialization(cls));
    }

    /**
     * @Description: 按照json格式解析的数据类型
    */
    public static Type getListTypeForDeserialization(Class cls) {
        // Only the simple name takes part, without the package, so a class from anywhere else that
        // shares a listed name resolves to the model imported here rather than to itself. A null
        // cls throws NullPointerException on this line. An array class such as Address[] keeps its
        // brackets in the simple name and so never matches a branch.
        String className = cls.getSimpleName();

        // Each branch builds an anonymous TypeToken subclass, which is how Gson keeps the
        // parameterized type List<Address> despite erasure. getType returns that
        // ParameterizedType, and Gson fills an ArrayList for it. The comparison ignores case, so a
        // class whose simple name is address in lower case also lands here.
        if ("Address".equalsIgnoreCase(className))
        {
            return new TypeToken<List<Address>>(){}.getType();
        }

        // Matching is on the whole name, not a prefix, so the Address branch above does not catch
        // AddressRequest. Branch order therefore affects only how many comparisons run, not which
        // type is chosen. For example, AddressRequest.class fails the first test and matches on
        // the second.
        if ("AddressRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<AddressRequest>>(){}.getType();
        }

        // The trailing digit is part of the compared text, so AddressRequest2 and AddressRequest
        // stay separate types.
        if ("AddressRequest2".equalsIgnoreCase(className))
        {
            return new TypeToken<List<AddressRequest2>>(){}.getType();
        }

        if ("AddressType".equalsIgnoreCase(className))
        {
            return new TypeToken<List<AddressType>>(){}.getType();
        }

        if ("AlbumInfoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<AlbumInfoResponse>>(){}.getType();
        }

        if ("ApiAuthRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ApiAuthRequest>>(){}.getType();
        }

        if ("ApiAuthToken".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ApiAuthToken>>(){}.getType();
        }

        if ("ApiVersion".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ApiVersion>>(){}.getType();
        }

        if ("AppointmentSummaryResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<AppointmentSummaryResponse>>(){}.getType();
        }

        if ("AppointmentTrackingInfoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<AppointmentTrackingInfoResponse>>(){}.getType();
        }

        if ("ClaimRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ClaimRequest>>(){}.getType();
        }

        if ("CommunicationPreference".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CommunicationPreference>>(){}.getType();
        }

        if ("CoordinatesRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CoordinatesRequest>>(){}.getType();
        }

        if ("CreateInviteRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CreateInviteRequest>>(){}.getType();
        }

        if ("CreateNoteRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CreateNoteRequest>>(){}.getType();
        }

        if ("CreateNoteResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CreateNoteResponse>>(){}.getType();
        }

        if ("CreatePreSignedUrlsRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CreatePreSignedUrlsRequest>>(){}.getType();
        }

        if ("CreateProjectFeedbackRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CreateProjectFeedbackRequest>>(){}.getType();
        }

        if ("CreateProjectGroupRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CreateProjectGroupRequest>>(){}.getType();
        }

        if ("CreateProjectRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CreateProjectRequest>>(){}.getType();
        }

        if ("CurrentStateResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CurrentStateResponse>>(){}.getType();
        }

        if ("DeleteInviteRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DeleteInviteRequest>>(){}.getType();
        }

        if ("DeliveryMechanism".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DeliveryMechanism>>(){}.getType();
        }

        if ("DeliveryStatus".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DeliveryStatus>>(){}.getType();
        }

        if ("DocumentInfo".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DocumentInfo>>(){}.getType();
        }

        if ("DocumentUrlType".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DocumentUrlType>>(){}.getType();
        }

        if ("EditParticipantRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EditParticipantRequest>>(){}.getType();
        }

        if ("EditProjectRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EditProjectRequest>>(){}.getType();
        }

        if ("EntityType".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EntityType>>(){}.getType();
        }

        if ("EventFlowResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EventFlowResponse>>(){}.getType();
        }

        if ("EventFlowStateResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EventFlowStateResponse>>(){}.getType();
        }

        if ("EventStateRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EventStateRequest>>(){}.getType();
        }

        if ("FileStatus".equalsIgnoreCase(className))
        {
            return new TypeToken<List<FileStatus>>(){}.getType();
        }

        if ("ImageAnalyticsRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ImageAnalyticsRequest>>(){}.getType();
        }

        if ("ImageAnalyticsResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ImageAnalyticsResponse>>(){}.getType();
        }

        if ("ImageDataRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ImageDataRequest>>(){}.getType();
        }

        if ("InternalMessageResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<InternalMessageResponse>>(){}.getType();
        }

        if ("InternalPortalListResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<InternalPortalListResponse>>(){}.getType();
        }

        if ("InternalPortalResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<InternalPortalResponse>>(){}.getType();
        }

        // Invite is matched exactly here, while InviteParticipantResponse and InviteResponse have
        // their own branches below. An array is read as Invite objects only when the simple name
        // of cls is Invite itself.
        if ("Invite".equalsIgnoreCase(className))
        {
            return new TypeToken<List<Invite>>(){}.getType();
        }

        if ("InviteParticipantResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<InviteParticipantResponse>>(){}.getType();
        }

        if ("InviteResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<InviteResponse>>(){}.getType();
        }

        if ("LocationRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<LocationRequest>>(){}.getType();
        }

        // Each MapBox-prefixed name from here on needs its own exact entry. Nothing handles the
        // prefix as a group, so a new class in that family falls through to List<Object> until a
        // branch is added for it.
        if ("MapBoxFeature".equalsIgnoreCase(className))
        {
            return new TypeToken<List<MapBoxFeature>>(){}.getType();
        }

        if ("MapBoxGeoContext".equalsIgnoreCase(className))
        {
            return new TypeToken<List<MapBoxGeoContext>>(){}.getType();
        }

        if ("MapBoxGeoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<MapBoxGeoResponse>>(){}.getType();
        }

        if ("MapBoxGeometry".equalsIgnoreCase(className))
        {
            return new TypeToken<List<MapBoxGeometry>>(){}.getType();
        }

        if ("MapBoxLocationResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<MapBoxLocationResponse>>(){}.getType();
        }

        if ("MapBoxMatrixResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<MapBoxMatrixResponse>>(){}.getType();
        }

        if ("MapBoxProperty".equalsIgnoreCase(className))
        {
            return new TypeToken<List<MapBoxProperty>>(){}.getType();
        }

        if ("MessageData".equalsIgnoreCase(className))
        {
            return new TypeToken<List<MessageData>>(){}.getType();
        }

        if ("MessageLookup".equalsIgnoreCase(className))
        {
            return new TypeToken<List<MessageLookup>>(){}.getType();
        }

        if ("NoteInfoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<NoteInfoResponse>>(){}.getType();
        }

        if ("NotificationRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<NotificationRequest>>(){}.getType();
        }

        if ("NotificationType".equalsIgnoreCase(className))
        {
            return new TypeToken<List<NotificationType>>(){}.getType();
        }

        if ("Participant".equalsIgnoreCase(className))
        {
            return new TypeToken<List<Participant>>(){}.getType();
        }

        if ("ParticipantRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ParticipantRequest>>(){}.getType();
        }

        if ("ParticipantResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ParticipantResponse>>(){}.getType();
        }

        if ("ParticipantType".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ParticipantType>>(){}.getType();
        }

        if ("PhoneNumber".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PhoneNumber>>(){}.getType();
        }

        if ("PhoneNumberType".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PhoneNumberType>>(){}.getType();
        }

        if ("PhotoInfoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PhotoInfoResponse>>(){}.getType();
        }

        // Portal is checked before the longer Portal names that follow. This is harmless because
        // equalsIgnoreCase compares whole strings; PortalStatus, for example, fails this test and
        // matches its own branch further down.
        if ("Portal".equalsIgnoreCase(className))
        {
            return new TypeToken<List<Portal>>(){}.getType();
        }

        if ("PortalAuthRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PortalAuthRequest>>(){}.getType();
        }

        if ("PortalExistsResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PortalExistsResponse>>(){}.getType();
        }

        if ("PortalFilterItemRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PortalFilterItemRequest>>(){}.getType();
        }

        if ("PortalFilterRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PortalFilterRequest>>(){}.getType();
        }

        if ("PortalFilterType".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PortalFilterType>>(){}.getType();
        }

        if ("PortalPhotoRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PortalPhotoRequest>>(){}.getType();
        }

        if ("PortalStatus".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PortalStatus>>(){}.getType();
        }

        if ("PortalStatusResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PortalStatusResponse>>(){}.getType();
        }

        if ("PortalType".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PortalType>>(){}.getType();
        }

        // Ignoring case makes PreSigned and Presigned compare alike, but the rest of each name
        // differs. PreSignedUrlsResponse, PresignedPhoto and PresignedPhotoInfo therefore still
        // resolve to three separate types.
        if ("PreSignedUrlsResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PreSignedUrlsResponse>>(){}.getType();
        }

        if ("PresignedPhoto".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PresignedPhoto>>(){}.getType();
        }

        if ("PresignedPhotoInfo".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PresignedPhotoInfo>>(){}.getType();
        }

        if ("ProblemDetails".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ProblemDetails>>(){}.getType();
        }

        if ("Project".equalsIgnoreCase(className))
        {
            return new TypeToken<List<Project>>(){}.getType();
        }

        if ("ProjectFeedbackResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ProjectFeedbackResponse>>(){}.getType();
        }

        if ("ProjectGroup".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ProjectGroup>>(){}.getType();
        }

        if ("RefreshTokenRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<RefreshTokenRequest>>(){}.getType();
        }

        // Worked case of the simple-name rule: a caller passing its own class named State from
        // another package gets List<State> of the imported model here, and Gson fills the elements
        // with that model's fields, not the caller's.
        if ("State".equalsIgnoreCase(className))
        {
            return new TypeToken<List<State>>(){}.getType();
        }

        if ("Status".equalsIgnoreCase(className))
        {
            return new TypeToken<List<Status>>(){}.getType();
        }

        if ("TagCategory".equalsIgnoreCase(className))
        {
            return new TypeToken<List<TagCategory>>(){}.getType();
        }

        if ("TagDataResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<TagDataResponse>>(){}.getType();
        }

        if ("TagRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<TagRequest>>(){}.getType();
        }

        if ("TagResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<TagResponse>>(){}.getType();
        }

        if ("TokenValidationRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<TokenValidationRequest>>(){}.getType();
        }

        if ("TokenValidationResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<TokenValidationResponse>>(){}.getType();
        }

        // Last listed name. Adding a model means adding a branch like this one, a matching branch
        // in getTypeForDeserialization, and its import.
        if ("UserAuthToken".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserAuthToken>>(){}.getType();
        }

        // Fallback for any unmatched simple name, and the passed class has no effect on the result
        // here. Gson builds an ArrayList whose elements are LinkedTreeMap for JSON objects, Double
        // for numbers, and String, Boolean, nested lists or null otherwise. Reaching this point
        // costs one comparison per listed name, 89 in all.
        return new TypeToken<List<Object>>(){}.getType();
    }

    /**
     * Runs the same name lookup as getListTypeForDeserialization, over the same names in the same
     * order, but returns the bare model type for a single JSON value.
     */
    public static Type getTypeForDeserialization(Class cls) {
        // As in the list lookup, a null cls fails here with NullPointerException, and array
        // classes, whose simple names end in brackets, never match.
        String className = cls.getSimpleName();

        // For a non-generic model, TypeToken<Address> resolves to Address.class itself, so this
        // branch returns the same Type Gson would get from that class directly. The lookup changes
        // the outcome only when cls is some other class with this simple name, or an unlisted
        // class.
        if ("Address".equalsIgnoreCase(className))
        {
            return new TypeToken<Address>(){}.getType();
        }

        if ("AddressRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<AddressRequest>(){}.getType();
        }

        if ("AddressRequest2".equalsIgnoreCase(className))
        {
            return new TypeToken<AddressRequest2>(){}.getType();
        }

        if ("AddressType".equalsIgnoreCase(className))
        {
            return new TypeToken<AddressType>(){}.getType();
        }

        if ("AlbumInfoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<AlbumInfoResponse>(){}.getType();
        }

        if ("ApiAuthRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<ApiAuthRequest>(){}.getType();
        }

        if ("ApiAuthToken".equalsIgnoreCase(className))
        {
            return new TypeToken<ApiAuthToken>(){}.getType();
        }

        if ("ApiVersion".equalsIgnoreCase(className))
        {
            return new TypeToken<ApiVersion>(){}.getType();
        }

        if ("AppointmentSummaryResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<AppointmentSummaryResponse>(){}.getType();
        }

        if ("AppointmentTrackingInfoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<AppointmentTrackingInfoResponse>(){}.getType();
        }

        if ("ClaimRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<ClaimRequest>(){}.getType();
        }

        if ("CommunicationPreference".equalsIgnoreCase(className))
        {
            return new TypeToken<CommunicationPreference>(){}.getType();
        }

        if ("CoordinatesRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<CoordinatesRequest>(){}.getType();
        }

        if ("CreateInviteRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<CreateInviteRequest>(){}.getType();
        }

        if ("CreateNoteRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<CreateNoteRequest>(){}.getType();
        }

        if ("CreateNoteResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<CreateNoteResponse>(){}.getType();
        }

        if ("CreatePreSignedUrlsRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<CreatePreSignedUrlsRequest>(){}.getType();
        }

        if ("CreateProjectFeedbackRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<CreateProjectFeedbackRequest>(){}.getType();
        }

        if ("CreateProjectGroupRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<CreateProjectGroupRequest>(){}.getType();
        }

        if ("CreateProjectRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<CreateProjectRequest>(){}.getType();
        }

        if ("CurrentStateResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<CurrentStateResponse>(){}.getType();
        }

        if ("DeleteInviteRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<DeleteInviteRequest>(){}.getType();
        }

        if ("DeliveryMechanism".equalsIgnoreCase(className))
        {
            return new TypeToken<DeliveryMechanism>(){}.getType();
        }

        if ("DeliveryStatus".equalsIgnoreCase(className))
        {
            return new TypeToken<DeliveryStatus>(){}.getType();
        }

        if ("DocumentInfo".equalsIgnoreCase(className))
        {
            return new TypeToken<DocumentInfo>(){}.getType();
        }

        if ("DocumentUrlType".equalsIgnoreCase(className))
        {
            return new TypeToken<DocumentUrlType>(){}.getType();
        }

        if ("EditParticipantRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<EditParticipantRequest>(){}.getType();
        }

        if ("EditProjectRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<EditProjectRequest>(){}.getType();
        }

        if ("EntityType".equalsIgnoreCase(className))
        {
            return new TypeToken<EntityType>(){}.getType();
        }

        if ("EventFlowResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<EventFlowResponse>(){}.getType();
        }

        if ("EventFlowStateResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<EventFlowStateResponse>(){}.getType();
        }

        if ("EventStateRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<EventStateRequest>(){}.getType();
        }

        if ("FileStatus".equalsIgnoreCase(className))
        {
            return new TypeToken<FileStatus>(){}.getType();
        }

        if ("ImageAnalyticsRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<ImageAnalyticsRequest>(){}.getType();
        }

        if ("ImageAnalyticsResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<ImageAnalyticsResponse>(){}.getType();
        }

        if ("ImageDataRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<ImageDataRequest>(){}.getType();
        }

        if ("InternalMessageResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<InternalMessageResponse>(){}.getType();
        }

        if ("InternalPortalListResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<InternalPortalListResponse>(){}.getType();
        }

        if ("InternalPortalResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<InternalPortalResponse>(){}.getType();
        }

        if ("Invite".equalsIgnoreCase(className))
        {
            return new TypeToken<Invite>(){}.getType();
        }

        if ("InviteParticipantResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<InviteParticipantResponse>(){}.getType();
        }

        if ("InviteResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<InviteResponse>(){}.getType();
        }

        if ("LocationRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<LocationRequest>(){}.getType();
        }

        if ("MapBoxFeature".equalsIgnoreCase(className))
        {
            return new TypeToken<MapBoxFeature>(){}.getType();
        }

        if ("MapBoxGeoContext".equalsIgnoreCase(className))
        {
            return new TypeToken<MapBoxGeoContext>(){}.getType();
        }

        if ("MapBoxGeoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<MapBoxGeoResponse>(){}.getType();
        }

        if ("MapBoxGeometry".equalsIgnoreCase(className))
        {
            return new TypeToken<MapBoxGeometry>(){}.getType();
        }

        if ("MapBoxLocationResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<MapBoxLocationResponse>(){}.getType();
        }

        if ("MapBoxMatrixResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<MapBoxMatrixResponse>(){}.getType();
        }

        if ("MapBoxProperty".equalsIgnoreCase(className))
        {
            return new TypeToken<MapBoxProperty>(){}.getType();
        }

        if ("MessageData".equalsIgnoreCase(className))
        {
            return new TypeToken<MessageData>(){}.getType();
        }

        if ("MessageLookup".equalsIgnoreCase(className))
        {
            return new TypeToken<MessageLookup>(){}.getType();
        }

        if ("NoteInfoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<NoteInfoResponse>(){}.getType();
        }

        if ("NotificationRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<NotificationRequest>(){}.getType();
        }

        if ("NotificationType".equalsIgnoreCase(className))
        {
            return new TypeToken<NotificationType>(){}.getType();
        }

        // Participant, ParticipantRequest, ParticipantResponse and ParticipantType are four
        // distinct entries. A JSON object is bound to whichever one cls names, and by default Gson
        // skips JSON properties that the chosen class does not declare.
        if ("Participant".equalsIgnoreCase(className))
        {
            return new TypeToken<Participant>(){}.getType();
        }

        if ("ParticipantRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<ParticipantRequest>(){}.getType();
        }

        if ("ParticipantResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<ParticipantResponse>(){}.getType();
        }

        if ("ParticipantType".equalsIgnoreCase(className))
        {
            return new TypeToken<ParticipantType>(){}.getType();
        }

        if ("PhoneNumber".equalsIgnoreCase(className))
        {
            return new TypeToken<PhoneNumber>(){}.getType();
        }

        if ("PhoneNumberType".equalsIgnoreCase(className))
        {
            return new TypeToken<PhoneNumberType>(){}.getType();
        }

        if ("PhotoInfoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<PhotoInfoResponse>(){}.getType();
        }

        // Gson sets only the fields it finds in the JSON and leaves the rest as the new object had
        // them when it was created. A partial JSON object therefore still yields a Portal, just
        // with some fields unset.
        if ("Portal".equalsIgnoreCase(className))
        {
            return new TypeToken<Portal>(){}.getType();
        }

        if ("PortalAuthRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<PortalAuthRequest>(){}.getType();
        }

        if ("PortalExistsResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<PortalExistsResponse>(){}.getType();
        }

        if ("PortalFilterItemRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<PortalFilterItemRequest>(){}.getType();
        }

        if ("PortalFilterRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<PortalFilterRequest>(){}.getType();
        }

        if ("PortalFilterType".equalsIgnoreCase(className))
        {
            return new TypeToken<PortalFilterType>(){}.getType();
        }

        if ("PortalPhotoRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<PortalPhotoRequest>(){}.getType();
        }

        if ("PortalStatus".equalsIgnoreCase(className))
        {
            return new TypeToken<PortalStatus>(){}.getType();
        }

        if ("PortalStatusResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<PortalStatusResponse>(){}.getType();
        }

        if ("PortalType".equalsIgnoreCase(className))
        {
            return new TypeToken<PortalType>(){}.getType();
        }

        if ("PreSignedUrlsResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<PreSignedUrlsResponse>(){}.getType();
        }

        if ("PresignedPhoto".equalsIgnoreCase(className))
        {
            return new TypeToken<PresignedPhoto>(){}.getType();
        }

        if ("PresignedPhotoInfo".equalsIgnoreCase(className))
        {
            return new TypeToken<PresignedPhotoInfo>(){}.getType();
        }

        if ("ProblemDetails".equalsIgnoreCase(className))
        {
            return new TypeToken<ProblemDetails>(){}.getType();
        }

        if ("Project".equalsIgnoreCase(className))
        {
            return new TypeToken<Project>(){}.getType();
        }

        if ("ProjectFeedbackResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<ProjectFeedbackResponse>(){}.getType();
        }

        if ("ProjectGroup".equalsIgnoreCase(className))
        {
            return new TypeToken<ProjectGroup>(){}.getType();
        }

        if ("RefreshTokenRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<RefreshTokenRequest>(){}.getType();
        }

        if ("State".equalsIgnoreCase(className))
        {
            return new TypeToken<State>(){}.getType();
        }

        // A caller's own class named Status from a different package is parsed as this imported
        // Status model, and the returned object is of that model type. The caller's unchecked cast
        // then fails if it expected its own class.
        if ("Status".equalsIgnoreCase(className))
        {
            return new TypeToken<Status>(){}.getType();
        }

        if ("TagCategory".equalsIgnoreCase(className))
        {
            return new TypeToken<TagCategory>(){}.getType();
        }

        if ("TagDataResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<TagDataResponse>(){}.getType();
        }

        if ("TagRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<TagRequest>(){}.getType();
        }

        if ("TagResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<TagResponse>(){}.getType();
        }

        if ("TokenValidationRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<TokenValidationRequest>(){}.getType();
        }

        if ("TokenValidationResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<TokenValidationResponse>(){}.getType();
        }

        // Last listed name. A model added to the client needs a branch here, one in
        // getListTypeForDeserialization and an import, otherwise its responses fall through to
        // Object below.
        if ("UserAuthToken".equalsIgnoreCase(className))
        {
            return new TypeToken<UserAuthToken>(){}.getType();
        }

        // Fallback for unlisted names. deserializeToObject then yields a LinkedTreeMap for a JSON
        // object, an ArrayList for an array, a String, Double or Boolean for a scalar, or null for
        // JSON null. The caller's unchecked T cast fails if it expected a model class.
        return new TypeToken<Object>(){}.getType();
    }
}
