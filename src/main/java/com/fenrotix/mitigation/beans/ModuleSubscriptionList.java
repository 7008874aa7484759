package com.fenrotix.mitigation.beans;

/**
 * A module subscription: which work authorisation or smart form (parent) is required, and how.
 */
public class ModuleSubscriptionList {

    private String _id;
    private String _parentId;
    private String _parentType;
    private String _subscriptionType;
    private String _isReqAfterDoConfirm;

    public void setId(String _id) {
        this._id = _id;
    }

    public String get_parentId() {
        return _parentId;
    }

    public void set_parentId(String _parentId) {
        this._parentId = _parentId;
    }

    public String get_parentType() {
        return _parentType;
    }

    public void set_parentType(String _parentType) {
        this._parentType = _parentType;
    }

    public String get_subscriptionType() {
        return _subscriptionType;
    }

    public void set_subscriptionType(String _subscriptionType) {
        this._subscriptionType = _subscriptionType;
    }

    public String get_isReqAfterDoConfirm() {
        return _isReqAfterDoConfirm;
    }

    public void set_isReqAfterDoConfirm(String _isReqAfterDoConfirm) {
        this._isReqAfterDoConfirm = _isReqAfterDoConfirm;
    }
}
