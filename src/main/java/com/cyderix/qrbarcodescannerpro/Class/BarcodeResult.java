/*
 * Wraps one scanned code as its text, ZXing barcode format, timestamp and UUID in a Serializable
 * record. The classification is derived on demand: getResult rebuilds a ZXing Result from the
 * stored fields, getParsedResult runs ZXing's ResultParser on it, and getTypeToStringNameRes and
 * getActionList read the parsed type to pick a string resource or a list of actions. Nothing is
 * cached, so each of those calls parses the text again.
 */
package com.cyderix.qrbarcodescannerpro.Class;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.cyderix.qrbarcodescannerpro.R;
import com.cyderix.qrbarcodescannerpro.enums.ActionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BarcodeResult implements Serializable {
    private UUID mId;
    private String mText;
    private BarcodeFormat mFormat;
    private long mTime;

    public UUID getId() {

        return mId;
    }

    public void setId(UUID id) {
        this.mId = id;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public BarcodeFormat getFormat() {
        return mFormat;
    }

    public void setFormat(BarcodeFormat format) {
        mFormat = format;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }


    /**
     * Copies the text, format and timestamp from a ZXing decode result and gives the record a new
     * random id; raw bytes and result points are not kept.
     */
    public BarcodeResult(Result result) {
        mText = result.getText();
        mFormat = result.getBarcodeFormat();
        mTime = result.getTimestamp();
        mId = UUID.randomUUID();
    }

    public BarcodeResult(String text, BarcodeFormat format, long time) {
        mText = text;
        mFormat = format;
        mTime = time;
        mId = UUID.randomUUID();
    }

    /**
     * Unlike the other two constructors, this keeps the given id instead of generating one, so the
     * same record identity can be rebuilt from stored values.
     */
    public BarcodeResult(String text, BarcodeFormat format, long time, UUID id) {
        mText = text;
        mFormat = format;
        mTime = time;
        mId = id;
    }

    /**
     * Rebuilds a ZXing Result with null raw bytes and result points, keeping the stored text,
     * format and timestamp for the parsers to read.
     */
    public Result getResult() {
        return new Result(mText, null, null, mFormat, mTime);
    }

    public ParsedResult getParsedResult() {
        return ResultParser.parseResult(getResult());
    }
    /**
     * Maps the parsed type to a display-name string resource; TEXT and any type not listed in the
     * switch fall through to R.string.text.
     */
    public int getTypeToStringNameRes() {
        ParsedResultType type = getParsedResult().getType();
        switch(type){
            case ADDRESSBOOK: return R.string.address_book;
            case EMAIL_ADDRESS: return R.string.email;
            case PRODUCT: return R.string.product;
            case URI: return R.string.url;
            case TEL: return R.string.tel;
            case SMS: return R.string.sms;
            case GEO: return R.string.geo;
            case WIFI: return R.string.wifi;
            case CALENDAR: return R.string.calender;
            case ISBN: return R.string.isbn;
            case VIN: return R.string.vin;
            default: return R.string.text;
        }
    }
    /**
     * Returns a new list on each call: WIFI, ADDRESSBOOK, EMAIL_ADDRESS, SMS and URI each get
     * COPY, SEARCH and SHARE in that order; VIN gets an empty list; any other type, such as
     * PRODUCT, TEL or TEXT, gets SEARCH and SHARE but no COPY.
     */
    public List<ActionType> getActionList(){
        ParsedResultType typeOfText = getParsedResult().getType();
        List<ActionType> actionTypes = new ArrayList<>();
        if(typeOfText==ParsedResultType.WIFI){
            actionTypes.add(ActionType.COPY);
            actionTypes.add(ActionType.SEARCH);
            actionTypes.add(ActionType.SHARE);
        }else if(typeOfText==ParsedResultType.ADDRESSBOOK){
            actionTypes.add(ActionType.COPY);
            actionTypes.add(ActionType.SEARCH);
            actionTypes.add(ActionType.SHARE);
        }else if(typeOfText==ParsedResultType.EMAIL_ADDRESS){
            actionTypes.add(ActionType.COPY);
            actionTypes.add(ActionType.SEARCH);
            actionTypes.add(ActionType.SHARE);
        }else if(typeOfText==ParsedResultType.SMS){
            actionTypes.add(ActionType.COPY);
            actionTypes.add(ActionType.SEARCH);
            actionTypes.add(ActionType.SHARE);
        }else if(typeOfText==ParsedResultType.URI){
            actionTypes.add(ActionType.COPY);
            actionTypes.add(ActionType.SEARCH);
            actionTypes.add(ActionType.SHARE);
        }else if(typeOfText!=ParsedResultType.VIN){
            // VIN results get no actions
            actionTypes.add(ActionType.SEARCH);
            actionTypes.add(ActionType.SHARE);
        }
        return actionTypes;
    }

}
