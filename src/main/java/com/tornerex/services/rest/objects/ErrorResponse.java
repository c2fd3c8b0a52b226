/*
 * Carries a failed HTTP call or a network failure as a checked exception that can also be passed
 * between Android components as a Parcelable. The Retrofit-based constructor fills it from the
 * response status, the message, the raw error body and a set of X-Error-* headers. It does this by
 * delegating to the all-fields constructor, which turns the code and refresh header strings into a
 * BidError and a boolean. writeToParcel and the Parcel constructor must write and read the fields
 * in the same order, since a Parcel holds no field names.
 */
package com.tornerex.services.rest.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tornerex.models.net.BidError;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

@SuppressWarnings("WeakerAccess")
public class ErrorResponse extends Exception implements Parcelable {

    private String error;
    private int httpStatus;
    private String message;
    /**
     * Crosses a Parcel as its ordinal, with -1 standing for null, so reordering the BidError
     * constants would map parcelled values to different codes.
     */
    private BidError errorCode;
    private boolean networkError;
    private String errorObtrusive;
    private String errorConfirm;
    private String errorAcknowledge;
    private boolean errorRefresh;
    private String body = null;

    /**
     * Reads in exactly the order writeToParcel writes: error, status, message, code ordinal,
     * network flag, obtrusive, acknowledge, body, confirm, refresh; changing one side alone shifts
     * every later value.
     */
    protected ErrorResponse(Parcel in) {
        error = in.readString();
        httpStatus = in.readInt();
        message = in.readString();
        int tmpMErrorCode = in.readInt();
        errorCode = tmpMErrorCode == -1 ? null : BidError.values()[tmpMErrorCode];
        networkError = in.readByte() != 0;
        errorObtrusive = in.readString();
        errorAcknowledge = in.readString();
        body = in.readString();
        errorConfirm = in.readString();
        errorRefresh = in.readByte() != 0;
    }

    public ErrorResponse(String body, int httpStatus, String message, boolean networkError, String error, String errorCodeStr, String errorRefreshStr, String errorObtrusive, String errorAcknowledge, String errorConfirm) {
        this.error = error;
        this.message = message;
        this.httpStatus = httpStatus;
        this.body = body;
        this.networkError = networkError;
        this.errorConfirm = errorConfirm;
        this.errorObtrusive = errorObtrusive;
        this.errorAcknowledge = errorAcknowledge;
        this.errorCode = BidError.parseFrom(errorCodeStr);
        // Boolean.valueOf gives true only for the text "true" in any letter case, so a missing
        // header (null) or any other value gives false.
        this.errorRefresh = Boolean.valueOf(errorRefreshStr);
    }

    public String getBody() {
        return body;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    public BidError getErrorCode() {
        return errorCode;
    }

    public String getErrorAcknowledge() {
        return errorAcknowledge;
    }

    public String getErrorObtrusive() { return errorObtrusive; }

    public String getErrorConfirm() {
        return errorConfirm;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    public static final Parcelable.Creator<ErrorResponse> CREATOR = new Parcelable.Creator<ErrorResponse>() {
        @Override
        public ErrorResponse createFromParcel(Parcel in) {
            return new ErrorResponse(in);
        }

        @Override
        public ErrorResponse[] newArray(int size) {
            return new ErrorResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error);
        dest.writeInt(httpStatus);
        dest.writeString(message);
        dest.writeInt(errorCode == null ? -1 : errorCode.ordinal());
        dest.writeByte((byte) (networkError ? 1 : 0));
        dest.writeString(errorObtrusive);
        dest.writeString(errorAcknowledge);
        dest.writeString(body);
        dest.writeString(errorConfirm);
        dest.writeByte((byte) (errorRefresh ? 1 : 0));
    }

    /**
     * ResponseBody.string() reads and consumes the error body, so that body can't be read a second
     * time, and an IOException from the read reaches the caller. networkError is always false here
     * because a response arrived, and absent headers come through as null.
     */
    public ErrorResponse(@NonNull Response response, @Nullable ResponseBody errorBody) throws IOException {
        this(errorBody != null ? errorBody.string() : null, response.code(),
                response.message(), false, response.headers().get("X-Error"),
                response.headers().get("X-Error-Code"), response.headers().get("X-Error-Refresh"),
                response.headers().get("X-Error-Obtrusive"), response.headers().get("X-Error-Acknowledge"),
                response.headers().get("X-Error-Confirm"));
    }

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "mError='" + error + '\'' +
                ", mHttpStatus=" + httpStatus +
                ", mMessage='" + message + '\'' +
                ", mErrorCode=" + errorCode +
                ", mNetworkError=" + networkError +
                ", mErrorConfirm='" + errorConfirm + '\'' +
                ", mErrorObtrusive='" + errorObtrusive + '\'' +
                ", mErrorAcknowledge='" + errorAcknowledge + '\'' +
                ", mBodyResponse='" + body + '\'' +
                '}';
    }
}
