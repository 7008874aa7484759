/*
 * Drives one loss's appointment-status buttons and its invite tabs. The loss is loaded from the
 * "LOSSID" intent extra. The constructor creates an event-flow service and an invite service, each
 * holding a handler built around this activity. onCreate then sets up the views and calls
 * initialize, which checks two permissions. Those decide whether the current status and the
 * previous invites are requested. Replies do not come back to the methods that send requests. The
 * public methods are the entry points that apply results: the state setters, the button enablers,
 * displayExternalParticipants and updatePreviousInviteStatus. Shared state is the current flow
 * state and the list of invite fragments, which holds both customer rows and external-participant
 * rows.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.Address;
import com.fenrotix.mitigation.beans.ApiConfig;
import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.ContextualWorkflowWrapper;
import com.fenrotix.mitigation.beans.EventFlowPayloadBuilder;
import com.fenrotix.mitigation.beans.EventFlowService;
import com.fenrotix.mitigation.beans.IEventFlowService;
import com.fenrotix.mitigation.beans.IProAssistInviteService;
import com.fenrotix.mitigation.beans.IWorkflowProcessor;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.Phone;
import com.fenrotix.mitigation.beans.ProAssistInviteBuilder;
import com.fenrotix.mitigation.beans.ProAssistInviteRecipient;
import com.fenrotix.mitigation.beans.ProAssistInviteService;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.VisualRepresentationWorkflow;
import com.fenrotix.mitigation.beans.WorkflowContext;
import com.fenrotix.mitigation.beans.WorkflowProcessorFactory;
import com.fenrotix.mitigation.popupwindow.MultiSelectListPopupBuilder;
import com.fenrotix.mitigation.ui.event.ProAssistEventFlowHandler;
import com.fenrotix.mitigation.ui.event.ProAssistInviteHandler;
import com.fenrotix.mitigation.ui.htmlcontrols.KeyValuePair;
import com.fenrotix.mitigation.util.ContactUtil;
import com.fenrotix.mitigation.util.DataUtil;
import com.fenrotix.mitigation.util.PermissionUtils;
import com.fenrotix.mitigation.util.PhoneUtil;
import com.fenrotix.mitigation.util.StylesUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.data.UserDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.torvatia.stardust.android.client.model.CreateInviteRequest;
import com.torvatia.stardust.android.client.model.EventStateRequest;
import com.torvatia.stardust.android.client.model.InviteResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProAssistActivity extends Activity {
    /**
     * Prefix of every external-participant fragment tag. isExternalParticipantAlreadyDisplayed
     * checks for it with contains, which tells those pairs apart from owner and tenant pairs,
     * whose keys are contact type descriptions.
     */
    private static final String EXTERNAL_PARTICIPANT = "ExternalParticipant";
    /**
     * Contact types shown in the Customers tab, owner first and then tenant. populateCustomers and
     * setCustomersVisibility both walk this array, so they see the same types in the same order.
     */
    private final ContactType[] _contactsToDisplay = new ContactType[]{ContactType.PropertyOwner, ContactType.Tenant};
    /**
     * Kept as a field, unlike the event-flow handler, because the add-participants click reads the
     * previous invites it holds.
     */
    private final ProAssistInviteHandler _proAssistInviteHandler;
    private Button _onTheWay;
    private Button _arrived;
    private Button _completed;
    private Button _cancelled;
    private IEventFlowService _eventFlowService;
    private IProAssistInviteService _proAssistInviteService;
    private Loss _loss;
    private ApiConfig _apiConfiguration;
    private TextView _customerInvitation;
    private TextView _externalParticipantsInvitation;
    private View _proAssistCustomerTabHighlighter;
    private View _proAssistExtParticipantTabHighlighter;
    /**
     * Maps each displayed contact type to true when no contact of that type was found, because
     * populateCustomers stores isEmpty(). setCustomersVisibility hides the sections whose value is
     * true.
     */
    private KeyValuePair<ContactType, Boolean> _contactsInfoAvailabilityStatus = new KeyValuePair<ContactType, Boolean>();
    /**
     * Every invite fragment created here, paired with a key. Owner and tenant rows use the contact
     * type description as the key; external rows use their tag. updatePreviousInviteStatus reads
     * this list, and so does the duplicate check.
     */
    private List<Pair<String, LossContactProAssistInviteFragment>> _lossContactProAssistInviteFragments = new ArrayList<Pair<String, LossContactProAssistInviteFragment>>();
    /**
     * Stays None until setCurrentState matches a state name. With None,
     * makePossibleActionsAvailable matches no case and enables nothing.
     */
    private EventFlowState _currentEventFlowState = EventFlowState.None;

    /**
     * Runs before onCreate, so both services and the API configuration exist before any view does.
     * Each handler receives this activity, and the configuration is read once per instance.
     */
    public ProAssistActivity() {
        ProAssistEventFlowHandler eventFlowHandler = new ProAssistEventFlowHandler(this);
        _proAssistInviteHandler = new ProAssistInviteHandler(this);

        _eventFlowService = new EventFlowService(eventFlowHandler);
        _proAssistInviteService = new ProAssistInviteService(_proAssistInviteHandler);

        _apiConfiguration = GenericDAO.getApiConfig();
    }

    /**
     * The layout must be set before the helpers call findViewById. _loss must be loaded before
     * populateTitle and initialize, because both dereference it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.proassist);
        _loss = GenericDAO.getLoss(getIntent().getStringExtra("LOSSID"), "1");

        setEventHandlers();
        setScreenBackground();
        populateTitle();

        initialize();
    }

    /**
     * One-button dialog used for real errors and also for informational notices, depending on the
     * title resource passed in.
     */
    public void displayError(int titleResourceId, String errorMessage) {
        new AlertDialog.Builder(this).setTitle(titleResourceId).setMessage(errorMessage).setPositiveButton(R.string.button_ok, null).show();
    }

    /**
     * Compares names case-insensitively; for example "arrived" selects Arrived. A string that
     * matches no value leaves the previous state in place.
     */
    public void setCurrentState(String newState) {
        for (EventFlowState state : EventFlowState.values()) {
            if (state.getValue().equalsIgnoreCase(newState)) {
                _currentEventFlowState = state;
                break;
            }
        }
    }

    /**
     * Disables and restyles all four buttons. makePossibleActionsAvailable only ever enables, so
     * calling this first is what turns off buttons left enabled by an earlier state.
     */
    public void resetAllActions() {
        _onTheWay.setEnabled(false);
        StylesUtil.ApplyDisabledButtonStyle(this, _onTheWay);

        _arrived.setEnabled(false);
        StylesUtil.ApplyDisabledButtonStyle(this, _arrived);

        _completed.setEnabled(false);
        StylesUtil.ApplyDisabledTertiaryButtonStyle(this, _completed);

        _cancelled.setEnabled(false);
        StylesUtil.ApplyDisabledTertiaryButtonStyle(this, _cancelled);
    }

    /**
     * Enables the moves allowed from the current state. Completed or Cancelled offer On the way
     * and Arrived. OnTheWay offers Completed, Cancelled and Arrived. Arrived offers Completed and
     * Cancelled. None enables nothing.
     */
    public void makePossibleActionsAvailable() {
        switch (_currentEventFlowState) {
            case Completed:
            case Cancelled:
                _onTheWay.setEnabled(true);
                StylesUtil.ApplySecondaryButtonStyle(this, _onTheWay);

                _arrived.setEnabled(true);
                StylesUtil.ApplySecondaryButtonStyle(this, _arrived);

                break;
            case OnTheWay:
            case Arrived:
                _completed.setEnabled(true);
                StylesUtil.ApplyPrimaryButtonStyle(this, _completed);

                _cancelled.setEnabled(true);
                StylesUtil.ApplyTertiaryButtonStyle(this, _cancelled);

                // Arrived is offered only while the state is OnTheWay, so once arrived it is not
                // offered again.
                if (_currentEventFlowState == EventFlowState.OnTheWay) {
                    _arrived.setEnabled(true);
                    StylesUtil.ApplySecondaryButtonStyle(this, _arrived);
                }
                break;
        }
    }

    public void onInviteesSelected(List<ProAssistInviteRecipient> invitees) {
        // Sends one request per recipient; an empty list sends nothing. The application name is
        // rebuilt from the same loss guid on each pass.
        for (ProAssistInviteRecipient invitee : invitees) {
            CreateInviteRequest request = ProAssistInviteBuilder.build(_loss, invitee);

            // sends an invite to the invitee
            String applicationNameForSignalRService = DataUtil.getProAssistApplicationName(_loss.get_guid_tx());
            _proAssistInviteService.sendInvite(applicationNameForSignalRService, request, _apiConfiguration);
        }
    }

    public void displayExternalParticipants(List<InviteResponse> previousInviteResponses) {
        // Rows are built only when at least one previous invite resolves to an external
        // participant of this loss.
        List<Contact> externalParticipants = ContactUtil.getExternalParticipantsFromPreviousInvites(_loss, previousInviteResponses);

        if (externalParticipants.isEmpty()) {
            return;
        }
        buildExternalParticipantsDisplay(externalParticipants);
    }

    public void updatePreviousInviteStatus(List<InviteResponse> previousInviteResponses) {
        // Updates only the fragments in the list when it is called, which covers both customer and
        // external rows. Rows added afterwards are not updated by this call.
        if (_lossContactProAssistInviteFragments.isEmpty()) {
            return;
        }

        for (Pair<String, LossContactProAssistInviteFragment> inviteFragmentPair : _lossContactProAssistInviteFragments) {
            LossContactProAssistInviteFragment inviteFragment = inviteFragmentPair.second;
            inviteFragment.displayPreviousInviteStatus(previousInviteResponses);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with proAssistPageLoaded set to false; the home button sets it to
        // true. For any other key the method returns false, reporting it as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DatesActivity.proAssistPageLoaded = false;
            finish();
            return true;
        }
        return false;
    }

    public EventFlowState getCurrentEventFlowState() {
        return _currentEventFlowState;
    }

    public Loss getLoss() {
        return _loss;
    }

    private void setEventHandlers() {
        Button goHome = (Button) findViewById(R.id.goHome);
        // Sets proAssistPageLoaded to true before finishing, the opposite of what the back key
        // sets.
        goHome.setOnClickListener((View v) ->
        {
            DatesActivity.proAssistPageLoaded = true;
            finish();
        });
    }

    private void setScreenBackground() {
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.background_view_rounded_container);
        // SRC_ATOP keeps the drawable's rounded shape and alpha but paints its visible pixels
        // white.
        backgroundDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        LinearLayout container = (LinearLayout) findViewById(R.id.proAssistContainer);
        container.setBackground(backgroundDrawable);
    }

    private void populateTitle() {
        String lossContactName = _loss.getContactFullName();
        TextView proAssistTitle = (TextView) findViewById(R.id.proAssistTitle);
        // The title is the proassist string, followed in brackets by the loss string, a colon and
        // the contact's full name.
        String title = String.format("%s [%s: %s]", getString(R.string.proassist), getString(R.string.loss), lossContactName);

        proAssistTitle.setText(title);
    }

    private void initialize() {
        TableLayout eventFlowContainer = (TableLayout) findViewById(R.id.eventFlowItemsContainer);

        // Two separate permissions control the screen: PROASSIST_APPOINTMENTS for the status
        // buttons and PROASSIST_SMSINVITE for the invite tabs. Each section is shown or hidden on
        // its own.
        if (PermissionUtils.hasPermission("PROASSIST_APPOINTMENTS")) {
            eventFlowContainer.setVisibility(View.VISIBLE);

            // sets up event flow action handlers and requests the current state of the event flow
            setProAssistsEventFlowHandlers();
            String applicationNameForSignalRService = DataUtil.getProAssistApplicationName(_loss.get_guid_tx());
            // No result comes back from this call; the status is applied through the public state
            // methods instead.
            _eventFlowService.getCurrentEventFlowStatus(applicationNameForSignalRService, _loss.get_guid_tx(), _apiConfiguration);
        } else {
            eventFlowContainer.setVisibility(View.GONE);
        }

        TableLayout proAssistTabContainer = (TableLayout) findViewById(R.id.proAssistTabsLayout);
        TableLayout proAssistCustomerTab = (TableLayout) findViewById(R.id.proAssistCustomerTab);
        TableLayout proAssistExternalParticipantsTab = (TableLayout) findViewById(R.id.proAssistExtParticipantsTab);

        if (PermissionUtils.hasPermission("PROASSIST_SMSINVITE")) {
            proAssistTabContainer.setVisibility(View.VISIBLE);
            proAssistCustomerTab.setVisibility(View.VISIBLE);
            proAssistExternalParticipantsTab.setVisibility(View.VISIBLE);

            // requests previous invites and sets up handlers
            String applicationNameForSignalRService = DataUtil.getProAssistApplicationName(_loss.get_guid_tx());
            // The previous invites are requested before the customer fragments are created.
            // updatePreviousInviteStatus only reaches the fragments already in the list when it
            // runs.
            _proAssistInviteService.getPreviousInvites(applicationNameForSignalRService, _loss.get_guid_tx(), _apiConfiguration);
            setProAssistInvitationHandlers();

            // displays the owner and tenant information
            try {
                // The three steps are wrapped separately, so a failure in one is printed and the
                // steps after it still run.
                populateCustomers();
            } catch (Throwable t) {
                System.out.println("error1");
                t.printStackTrace();
            }
            // hides the owner or tenant section when there is no such contact
            try {
                setCustomersVisibility();
            } catch (Throwable t) {
                System.out.println("error2");
                t.printStackTrace();
            }
            // shows the Customers tab on first display
            try {
                // Invokes the listener set in setProAssistInvitationHandlers, so that call must
                // come first. Without it, _customerInvitation is still null here.
                _customerInvitation.callOnClick();
            } catch (Throwable t) {
                System.out.println("error3");
                t.printStackTrace();
            }
        } else {
            proAssistTabContainer.setVisibility(View.GONE);
            proAssistCustomerTab.setVisibility(View.GONE);
            proAssistExternalParticipantsTab.setVisibility(View.GONE);
        }
    }

    /**
     * The only place the four buttons are looked up. Without the appointments permission, those
     * fields stay null.
     */
    private void setProAssistsEventFlowHandlers() {
        _onTheWay = (Button) findViewById(R.id.onTheWay);
        setOnClickListener(_onTheWay, EventFlowState.OnTheWay);

        _arrived = (Button) findViewById(R.id.arrived);
        setOnClickListener(_arrived, EventFlowState.Arrived);

        _completed = (Button) findViewById(R.id.completed);
        setOnClickListener(_completed, EventFlowState.Completed);

        _cancelled = (Button) findViewById(R.id.cancelled);
        setOnClickListener(_cancelled, EventFlowState.Cancelled);
    }

    private void setOnClickListener(Button actionCtrl, final EventFlowState eventFlowState) {
        // No listener is attached unless both resource ids were found.
        // identifyTitleAndConfirmationMessage returns -1 for None, so None never gets one.
        int[] titleAndConfirmationMessage = identifyTitleAndConfirmationMessage(eventFlowState);

        if (titleAndConfirmationMessage[0] != -1 && titleAndConfirmationMessage[1] != -1) {
            actionCtrl.setOnClickListener((View v) ->
                    new AlertDialog.Builder(ProAssistActivity.this).setTitle(titleAndConfirmationMessage[0])
                            .setMessage(titleAndConfirmationMessage[1]).setPositiveButton(R.string.yes, (DialogInterface dlg, int which) ->
                    {
                        // Validation runs only after Yes is pressed, so it reads the current data
                        // at that moment. A failed check shows an error and sends nothing.
                        if (isEventFlowRequestValid())
                            invokeEventFlow(eventFlowState);
                    }).setNegativeButton(R.string.no, null).show());
        }
    }

    /**
     * Returns a pair of resources as {titleId, messageId}, one pair for each of the four actions.
     * Both values are -1 for any state without a case.
     */
    private int[] identifyTitleAndConfirmationMessage(EventFlowState eventFlowState) {
        int titleId = -1;
        int messageId = -1;

        switch (eventFlowState) {
            case OnTheWay:
                titleId = R.string.confirm_title_on_the_way;
                messageId = R.string.confirm_message_on_the_way;
                break;
            case Arrived:
                titleId = R.string.confirm_title_arrived;
                messageId = R.string.confirm_message_arrived;
                break;
            case Completed:
                titleId = R.string.confirm_title_complete;
                messageId = R.string.confirm_message_complete;
                break;
            case Cancelled:
                titleId = R.string.confirm_title_cancel;
                messageId = R.string.confirm_message_cancel;
                break;
        }
        return new int[]{titleId, messageId};
    }

    /**
     * The tech image URL is checked first, for the supervisor loaded just before. Then at least
     * one of tenant or owner must have complete details. The first check that fails shows its own
     * message and returns false.
     */
    private boolean isEventFlowRequestValid() {
        Utils.loadSupervisorInfo();
        String tech_image = UserDAO.getUserLogoUrl(SupervisorInfo.supervisor_id);

        if (StringUtil.isEmpty(tech_image)) {
            displayError(R.string.required_fields, getString(R.string.missing_tech_image_url));
            return false;
        } else if (!doesRequiredInfoExists(ContactType.Tenant) && !doesRequiredInfoExists(ContactType.PropertyOwner)) {
            displayError(R.string.required_fields, getString(R.string.info_missing_for_proassist));
            return false;
        }
        return true;
    }

    /**
     * Looks only at the first contact of the type, that contact's first address and the first
     * phone pair's second value. It returns true only when street, city, state, zip and phone are
     * all non-empty. If there is no contact, address or phone, it returns false.
     */
    private boolean doesRequiredInfoExists(ContactType contactType) {
        boolean isInfoAvailable = false;

        List<Contact> contacts = GenericDAO.getContacts(_loss.get_guid_tx(), contactType);
        if (contacts.isEmpty()) {
            return false;
        }

        List<Address> addresses = GenericDAO.getAddress(contacts.get(0).get_guid_tx());
        List<Pair<String, String>> phoneNumbers = PhoneUtil.getLossContactsPhoneNumbers(_loss.get_guid_tx(), contactType);

        if (!addresses.isEmpty() && !phoneNumbers.isEmpty()) {
            Address address = addresses.get(0);
            String phone = phoneNumbers.get(0).second;

            isInfoAvailable = StringUtil.isNotEmpty(address.get_address_tx()) && StringUtil.isNotEmpty(address.get_address_city_nm()) && StringUtil.isNotEmpty(address.get_address_state_nm()) && StringUtil.isNotEmpty(address.get_address_zip_cd()) && StringUtil.isNotEmpty(phone);
        }
        return isInfoAvailable;
    }

    private void invokeEventFlow(EventFlowState eventFlowState) {
        // The payload carries the state's string value, such as "Completed", together with the
        // loss and this activity.
        EventStateRequest verifyEventFlow = EventFlowPayloadBuilder.build(_loss, eventFlowState.getValue(), this);

        String applicationNameForSignalRService = DataUtil.getProAssistApplicationName(_loss.get_guid_tx());
        _eventFlowService.invokeEventFlow(applicationNameForSignalRService, verifyEventFlow, _apiConfiguration);
    }

    /**
     * The heading text and the highlighter bar under it select the same tab, so either can be
     * tapped.
     */
    private void setProAssistInvitationHandlers() {
        _proAssistCustomerTabHighlighter = findViewById(R.id.proAssistCustomerTabHighlighter);
        _proAssistCustomerTabHighlighter.setOnClickListener((View v) -> modifyTabsAppearanceOnSelection(Tab.Customer));

        _proAssistExtParticipantTabHighlighter = findViewById(R.id.proAssistExtParticipantTabHighlighter);
        _proAssistExtParticipantTabHighlighter.setOnClickListener((View v) -> modifyTabsAppearanceOnSelection(Tab.ExternalParticipants));

        _customerInvitation = (TextView) findViewById(R.id.proAssistInvitesCustomer);
        _customerInvitation.setOnClickListener((View v) -> modifyTabsAppearanceOnSelection(Tab.Customer));

        _externalParticipantsInvitation = (TextView) findViewById(R.id.proAssistExternalParticipants);
        _externalParticipantsInvitation.setOnClickListener((View v) -> modifyTabsAppearanceOnSelection(Tab.ExternalParticipants));

        setOnAdditionalExternalParticipantsListener();
    }

    /**
     * Styles the chosen heading as active and the other as inactive, and colours the two bars to
     * match. It shows one tab's container and hides the other.
     */
    private void modifyTabsAppearanceOnSelection(Tab selectedTab) {
        switch (selectedTab) {
            case Customer:
                _customerInvitation.setTextAppearance(this, R.style.active_tab_heading_style);
                _externalParticipantsInvitation.setTextAppearance(this, R.style.inactive_tab_heading_style);

                _proAssistCustomerTabHighlighter.setBackgroundColor(getResources().getColor(R.color.primary_color));
                _proAssistExtParticipantTabHighlighter.setBackgroundColor(getResources().getColor(R.color.inactivate_tab_highlighter));

                findViewById(R.id.proAssistCustomerTab).setVisibility(View.VISIBLE);
                findViewById(R.id.proAssistExtParticipantsTab).setVisibility(View.GONE);
                break;
            case ExternalParticipants:
                _externalParticipantsInvitation.setTextAppearance(this, R.style.active_tab_heading_style);
                _customerInvitation.setTextAppearance(this, R.style.inactive_tab_heading_style);

                _proAssistExtParticipantTabHighlighter.setBackgroundColor(getResources().getColor(R.color.primary_color));
                _proAssistCustomerTabHighlighter.setBackgroundColor(getResources().getColor(R.color.inactivate_tab_highlighter));

                findViewById(R.id.proAssistCustomerTab).setVisibility(View.GONE);
                findViewById(R.id.proAssistExtParticipantsTab).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setOnAdditionalExternalParticipantsListener() {
        ImageView additionalParticipants = (ImageView) findViewById(R.id.addProAssistExtParticipants);
        // Tapping the icon lists this loss's external participants who have not been invited yet,
        // in a multi-select popup anchored to the icon. If there are none, or every one was
        // already invited, an information message appears instead.
        additionalParticipants.setOnClickListener((View anchor) ->
        {
            List<Contact> externalParticipants = ContactUtil.getExternalParticipants(_loss);
            if (externalParticipants.isEmpty()) {
                displayError(R.string.information, getResources().getString(R.string.no_additional_participants));
                return;
            }

            // Reads whatever previous invites the handler holds when the icon is tapped, not a
            // fresh request.
            List<InviteResponse> previousInvites = _proAssistInviteHandler.getPreviousInvites();
            List<Contact> externalParticipantsWithPreviousInvite = ContactUtil.getExternalParticipantsFromPreviousInvites(_loss, previousInvites);

            if (hasAllExternalParticipantsReceivedInvite(externalParticipants, externalParticipantsWithPreviousInvite)) {
                displayError(R.string.information, getResources().getString(R.string.no_additional_participants));
                return;
            }

            // on the list of external participants, we do not want to display any with previous invite
            externalParticipants = getExternalParticipantsToReceiveInvite(externalParticipants, externalParticipantsWithPreviousInvite);

            String invite = getResources().getString(R.string.invite);
            String cancel = getResources().getString(R.string.button_cancel);

            IWorkflowProcessor workflowProcessor = WorkflowProcessorFactory.identifyProcessor(WorkflowContext.ExternalParticipantsInvite, this);
            // Without a processor for this context, the popup cannot be filled, so an error is
            // shown instead.
            if (workflowProcessor == null) {
                displayError(R.string.msg_error, getResources().getString(R.string.data_retrieval_error));
                return;
            }

            final MultiSelectListPopupBuilder participantsActions = new MultiSelectListPopupBuilder(this, workflowProcessor.process(ContactUtil.ToString(externalParticipants)));
            participantsActions.setTitle(getResources().getString(R.string.add_external_participants)).setPositiveButton(invite, true,
                    (View v) -> multiSelectPositiveButtonHandler(participantsActions)).setNegativeButton(cancel, true, (View v) ->
                    participantsActions.dismiss()).showPopup(anchor);

            // While the popup is up, the window is flagged not touchable, so the screen behind it
            // ignores taps. The dismiss listener clears the flag again.
            participantsActions.setOnDismissListener(() ->
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        });
    }

    /**
     * Marks each participant guid false, then sets it true when any previous-invite contact has
     * the same guid, ignoring case. The result is true only when no false is left. For example,
     * participants A and B with a previous invite for A give A=true and B=false, so the result is
     * false.
     */
    private boolean hasAllExternalParticipantsReceivedInvite(List<Contact> existingExtParticipants, List<Contact> extParticipantsWithPreviousInvite) {
        boolean hasSentAllInvites = true;
        KeyValuePair<String, Boolean> keyValuePair = new KeyValuePair<>();

        for (Contact contact : existingExtParticipants) {
            keyValuePair.put(contact.get_guid_tx(), false);
        }

        for (Contact contact : existingExtParticipants) {
            for (Contact participant : extParticipantsWithPreviousInvite) {
                if (contact.get_guid_tx().equalsIgnoreCase(participant.get_guid_tx())) {
                    keyValuePair.remove(contact.get_guid_tx());
                    keyValuePair.put(contact.get_guid_tx(), true);
                    break;
                }
            }
        }

        for (boolean value : keyValuePair.values()) {
            if (!value) {
                hasSentAllInvites = false;
                break;
            }
        }
        return hasSentAllInvites;
    }

    /**
     * Uses the iterator's remove, because removing from the list inside a for-each would throw
     * ConcurrentModificationException. The list passed in is changed and returned. For example, A,
     * B, C with B already invited leaves A, C.
     */
    private List<Contact> getExternalParticipantsToReceiveInvite(List<Contact> existingExtParticipants, List<Contact> extParticipantsWithPreviousInvite) {
        Iterator<Contact> contactIter = existingExtParticipants.iterator();

        while (contactIter.hasNext()) {
            Contact contact = contactIter.next();

            for (Contact participant : extParticipantsWithPreviousInvite) {
                if (contact.get_guid_tx().equalsIgnoreCase(participant.get_guid_tx())) {
                    contactIter.remove();
                    break;
                }
            }
        }

        return existingExtParticipants;
    }

    /**
     * Each selected item is a list of key/value entries, from which GuidTx and PhoneNumber are
     * read. Items missing either are skipped. Every loss contact whose guid matches becomes a
     * recipient with the chosen number. An empty selection keeps the popup open; otherwise it is
     * dismissed before sending, even if no recipient was built.
     */
    private void multiSelectPositiveButtonHandler(MultiSelectListPopupBuilder builder) {
        List<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> participantList = builder.getSelectedItems();

        if (participantList.isEmpty()) {
            displayError(R.string.msg_error, getResources().getString(R.string.no_participant_selected));
            return;
        }

        List<ProAssistInviteRecipient> invitees = new ArrayList<>();

        List<Contact> contacts = GenericDAO.getLossContacts(_loss.get_guid_tx(), ContactType.ALL);

        for (ContextualWorkflowWrapper<VisualRepresentationWorkflow> wrapper : participantList) {
            List<VisualRepresentationWorkflow> workflows = wrapper.getContextualWorkflowInfo();

            String guidTX = extractInfo(workflows, "GuidTx");
            String phoneNumber = extractInfo(workflows, "PhoneNumber");

            if (StringUtil.isEmpty(guidTX) || StringUtil.isEmpty(phoneNumber)) continue;

            for (Contact contact : contacts) {
                if (contact.get_guid_tx().equalsIgnoreCase(guidTX)) {
                    invitees.add(new ProAssistInviteRecipient(contact, phoneNumber));
                }
            }
        }
        builder.dismiss();
        onInviteesSelected(invitees);
    }

    private String extractInfo(List<VisualRepresentationWorkflow> workflows, String key) {
        // Returns the value of the first entry whose key matches, ignoring case, or null when none
        // does.
        for (VisualRepresentationWorkflow workflow : workflows) {
            if (workflow.getKey().equalsIgnoreCase(key)) {
                return workflow.getValue();
            }
        }
        return null;
    }

    private void populateCustomers() {
        // displays the contact information for the owner and the tenant
        for (ContactType contactType : _contactsToDisplay) {
            // Only the first contact of each type gets a row. replace swaps out any fragment
            // already in that container, so running this again does not stack rows.
            ArrayList<Contact> stateContacts = GenericDAO.getContacts(_loss.get_guid_tx(), contactType);
            _contactsInfoAvailabilityStatus.put(contactType, stateContacts.isEmpty());

            if (!stateContacts.isEmpty()) {
                LossContactProAssistInviteFragment contactProAssistFragment = new LossContactProAssistInviteFragment(this, stateContacts.get(0));
                FragmentManager fm = getFragmentManager();
                // Any type other than PropertyOwner goes into the tenant container; the array
                // holds only these two types.
                int fragmentContainerId = (contactType == ContactType.PropertyOwner) ? R.id.proAssistOwnerInfo : R.id.proAssistTenantInfo;
                fm.beginTransaction().replace(fragmentContainerId, contactProAssistFragment).commit();

                Pair<String, LossContactProAssistInviteFragment> inviteFragmentPair = new Pair<>(contactType.getDescription(), contactProAssistFragment);
                _lossContactProAssistInviteFragments.add(inviteFragmentPair);
            }
        }
    }

    private void setCustomersVisibility() {
        // hides the owner or tenant section when no such contact exists
        for (ContactType contactType : _contactsToDisplay) {
            // The stored value is true when no contact was found, so types that do have a contact
            // are skipped here.
            if (!_contactsInfoAvailabilityStatus.get(contactType)) continue;

            switch (contactType) {
                case PropertyOwner:
                    findViewById(R.id.proAssistOwnerInfo).setVisibility(View.GONE);
                    break;
                case Tenant:
                    findViewById(R.id.proAssistTenantInfo).setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void buildExternalParticipantsDisplay(List<Contact> extParticipants) {
        // Reverses the list in place, so rows are added in the opposite order and the caller's
        // list is reordered too.
        Collections.reverse(extParticipants);

        FragmentManager fragmentManager = getFragmentManager();
        // All new fragments go in one transaction, committed once after the loop and run at once,
        // so their views exist before updatePreviousInviteStatus sets their status. It is committed
        // even when nothing was added.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        LinearLayout participantsLayout = (LinearLayout) findViewById(R.id.proAssistExtParticipants);

        for (Contact contact : extParticipants) {
            // ProAssist component has already been added for this external participant
            if (isExternalParticipantAlreadyDisplayed(contact)) continue;

            ArrayList<Phone> phones = GenericDAO.getPhoneForProAssist(contact.get_guid_tx());
            // A participant with no phone gets no row and no pair, so it is examined again on
            // every later call.
            if (phones.isEmpty()) continue;

            LossContactProAssistInviteFragment contactProAssistFragment = new LossContactProAssistInviteFragment(this, contact,
                    phones);
            // The fragment is initialised before it is added to the transaction.
            contactProAssistFragment.initialize();
            // The tag prefix marks the pair as an external participant for
            // isExternalParticipantAlreadyDisplayed; the contact guid after it names the row, so the
            // row the framework restored after a turn is found and swapped for this one, as
            // populateCustomers' replace does, instead of showing the participant twice.
            String tag = EXTERNAL_PARTICIPANT + contact.get_guid_tx();
            Fragment restoredFragment = fragmentManager.findFragmentByTag(tag);
            if (restoredFragment != null) fragmentTransaction.remove(restoredFragment);
            fragmentTransaction.add(participantsLayout.getId(), contactProAssistFragment, tag);

            Pair<String, LossContactProAssistInviteFragment> inviteFragmentPair = new Pair<>(tag, contactProAssistFragment);
            _lossContactProAssistInviteFragments.add(inviteFragmentPair);
        }
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Checks only pairs whose key contains the external prefix, comparing contact guids while
     * ignoring case. An owner or tenant row never counts as a displayed external participant.
     */
    private boolean isExternalParticipantAlreadyDisplayed(Contact contact) {
        boolean contactExists = false;
        String contactGuidTx = contact.get_guid_tx();

        for (Pair<String, LossContactProAssistInviteFragment> inviteFragmentPair : _lossContactProAssistInviteFragments) {
            if ((inviteFragmentPair.first.contains(EXTERNAL_PARTICIPANT)) && (inviteFragmentPair.second.getContact().get_guid_tx().equalsIgnoreCase(contactGuidTx))) {
                contactExists = true;
                break;
            }
        }
        return contactExists;
    }

    /**
     * Each value's string equals its name. getValue supplies the event-flow payload and the names
     * setCurrentState matches.
     */
    public enum EventFlowState {
        None("None"), OnTheWay("OnTheWay"), Arrived("Arrived"), Completed("Completed"), Cancelled("Cancelled");
        private String _currentState;

        EventFlowState(String currentState) {
            _currentState = currentState;
        }

        public String getValue() {
            return _currentState;
        }
    }

    private enum Tab {Customer, ExternalParticipants}
}
