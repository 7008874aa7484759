// Stand-in for the geo-service SDK's com.nextgearsolutions.sdk.geoservice.model.CreatePositionRequest (one fix to post).
package com.nextgearsolutions.sdk.geoservice.model;

import java.util.Date;

public class CreatePositionRequest {

    private Coordinate _coordinate;
    private Integer _individualId;
    private String _sessionId;
    private Date _sentDateTimeUtc;
    private Long _jobId;

    public Coordinate getCoordinate() {
        return _coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        _coordinate = coordinate;
    }

    public void setIndividualId(Integer individualId) {
        _individualId = individualId;
    }

    public String getSessionId() {
        return _sessionId;
    }

    public void setSessionId(String sessionId) {
        _sessionId = sessionId;
    }

    public void setSentDateTimeUtc(Date sentDateTimeUtc) {
        _sentDateTimeUtc = sentDateTimeUtc;
    }

    public void setJobId(Long jobId) {
        _jobId = jobId;
    }
}
