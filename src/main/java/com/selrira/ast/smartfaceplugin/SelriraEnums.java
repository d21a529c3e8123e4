/*
 * Translates between the AST SDK enums and plain int codes in both directions, with the codes held
 * in private static int fields shared by the paired methods. Methods that turn an enum into an int
 * return -1 for null or an unlisted constant, except getPropertyTypeInt, which falls back to the
 * date code 4, and getAstStatusValue, which falls back to the constant's own key. Methods that
 * turn an int into an enum never return null: every value outside the tested codes lands on a
 * default constant, so a round trip through an int keeps its value only within the listed ranges.
 */
package com.selrira.ast.smartfaceplugin;

import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstConfirmationType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstMessageType;
import com.selrira.midapp.ast.api.enums.AstPinReason;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstPropertyType;
import com.selrira.midapp.ast.api.enums.AstStatus;

public class SelriraEnums {

	/**
	 * Status codes run from 0 to 33 with no gaps, one per AstStatus constant handled below. -1
	 * lies outside this range, so it can mean "no status".
	 */
	private static int OK = 0;
	private static int UPDATE_AVAILABLE = 1;
	private static int ACTIVATE_CERTIFICATE = 2;
	private static int APP_REGISTERED = 3;
	private static int USER_CANCEL = 4;
	private static int USER_CONFIRMATION_TIMEOUT = 5;
	private static int INVALID_PIN = 6;
	private static int INVALID_NEW_PIN_FORMAT = 7;
	private static int INVALID_ACTIVATION_CODE = 8;
	private static int UNKNOWN_VERSION = 9;
	private static int UNKNOWN_CLIENT_TYPE = 10;
	private static int UPDATE_NECESSARY = 11;
	private static int WRONG_CREDENTIALS = 12;
	private static int UNKNOWN_CERTIFICATE = 13;
	private static int INTERNAL_ERROR = 14;
	private static int ACTIVATION_CODE_EXPIRED = 15;
	private static int LOCKED_CERTIFICATE = 16;
	private static int LOCKED_USER = 17;
	private static int INVALID_PUK = 18;
	private static int PROPERTY_NOT_EXISTS = 19;
	private static int INVALID_KEY_LENGTH = 20;
	private static int NOT_UNIQUE = 21;
	private static int TEXT_TOO_LONG = 22;
	private static int INVALID_STATE = 23;
	private static int INVALID_DEVICE = 24;
	private static int INVALID_PARAMETER = 25;
	private static int INVALID_USER_ID = 26;
	private static int USER_ID_ALREADY_EXISTS = 27;
	private static int DEVICE_NOT_FOUND = 28;
	private static int REGISTER_APP = 29;
	private static int MISMATCHED_USER = 30;
	private static int NEGATIVE = 31;
	private static int READ_ONLY = 32;
	private static int TEMPORARY_LOCKED = 33;

	/**
	 * Codes read only by getConfimation, which tests 0 and 1 and maps everything else, including
	 * 2, to TIMEOUT; no method here turns an AstConfirmation back into an int.
	 */
	private static int Confirmation_OK = 0;
	private static int Confirmation_Cancel = 1;
	private static int Confirmation_TimeOut = 2;

	/**
	 * Owner codes read by getPropertyOwner; PropertyOwner_User is never compared, since user is
	 * the fallback for any value that is neither 0 nor 2.
	 */
	private static int PropertyOwner_Device = 0;
	private static int PropertyOwner_User = 1;
	private static int PropertyOwner_Group = 2;

	/**
	 * Property type codes used by both getPropertyTypeInt and getPropertyType, so the two undo
	 * each other for 0 to 4: INTEGER gives 1 and 1 gives INTEGER. PropertyType_Date is never
	 * compared; it is the fallback in both directions.
	 */
	private static int PropertyType_OctetString = 0;
	private static int PropertyType_Integer = 1;
	private static int PropertyType_Boolean = 2;
	private static int PropertyType_Utf8string = 3;
	private static int PropertyType_Date = 4;

	/**
	 * Pin reason codes returned by getAstPinReasonInt; no method here converts in the reverse
	 * direction.
	 */
	private static int PinReason_TRANSPORT_PIN = 0;
	private static int PinReason_TRANSACTION = 1;
	private static int PinReason_PREVIOUS_PIN_WRONG = 2;

	/**
	 * Confirmation type codes returned by getAstConfirmationTypeValue, outgoing only like the pin
	 * reason codes.
	 */
	private static int ConfirmationType_NoConfirmation = 0;
	private static int ConfirmationType_ConfirmationRequired= 1;
	private static int ConfirmationType_SplitConfirmation = 2;


	/**
	 * Returns -1 for null; a constant not listed gives its own key, as the listed ones do.
	 * AstStatus.TEMPORARY_LOCKED, for example, gives 33. Comparison is by reference, so null
	 * matches no branch.
	 */
	public static int getAstStatusValue(AstStatus status){

		if(status == AstStatus.OK){
			return OK;
		}else if (status == AstStatus.UPDATE_AVAILABLE){
			return UPDATE_AVAILABLE;
		}else if (status == AstStatus.ACTIVATE_CERTIFICATE){
			return ACTIVATE_CERTIFICATE;
		}else if (status == AstStatus.APP_REGISTERED){
			return APP_REGISTERED;
		}else if (status == AstStatus.USER_CANCEL){
			return USER_CANCEL;
		}else if (status == AstStatus.USER_CONFIRMATION_TIMEOUT){
			return USER_CONFIRMATION_TIMEOUT;
		}else if (status == AstStatus.INVALID_PIN){
			return INVALID_PIN;
		}else if (status == AstStatus.INVALID_NEW_PIN_FORMAT){
			return INVALID_NEW_PIN_FORMAT;
		}else if (status == AstStatus.INVALID_ACTIVATION_CODE){
			return INVALID_ACTIVATION_CODE;
		}else if (status == AstStatus.UNKNOWN_VERSION){
			return UNKNOWN_VERSION;
		}else if (status == AstStatus.UNKNOWN_CLIENT_TYPE){
			return UNKNOWN_CLIENT_TYPE;
		}else if (status == AstStatus.UPDATE_NECESSARY){
			return UPDATE_NECESSARY;
		}else if (status == AstStatus.WRONG_CREDENTIALS){
			return WRONG_CREDENTIALS;
		}else if (status == AstStatus.UNKNOWN_CERTIFICATE){
			return UNKNOWN_CERTIFICATE;
		}else if (status == AstStatus.INTERNAL_ERROR){
			return INTERNAL_ERROR;
		}else if (status == AstStatus.ACTIVATION_CODE_EXPIRED){
			return ACTIVATION_CODE_EXPIRED;
		}else if (status == AstStatus.LOCKED_CERTIFICATE){
			return LOCKED_CERTIFICATE;
		}else if (status == AstStatus.LOCKED_USER){
			return LOCKED_USER;
		}else if (status == AstStatus.INVALID_PUK){
			return INVALID_PUK;
		}else if (status == AstStatus.PROPERTY_NOT_EXISTS){
			return PROPERTY_NOT_EXISTS;
		}else if (status == AstStatus.INVALID_KEY_LENGTH){
			return INVALID_KEY_LENGTH;
		}else if (status == AstStatus.NOT_UNIQUE){
			return NOT_UNIQUE;
		}else if (status == AstStatus.TEXT_TOO_LONG){
			return TEXT_TOO_LONG;
		}else if (status == AstStatus.INVALID_STATE){
			return INVALID_STATE;
		}else if (status == AstStatus.INVALID_DEVICE){
			return INVALID_DEVICE;
		}else if (status == AstStatus.INVALID_PARAMETER){
			return INVALID_PARAMETER;
		}else if (status == AstStatus.INVALID_USER_ID){
			return INVALID_USER_ID;
		}else if (status == AstStatus.USER_ID_ALREADY_EXISTS){
			return USER_ID_ALREADY_EXISTS;
		}else if (status == AstStatus.DEVICE_NOT_FOUND){
			return DEVICE_NOT_FOUND;
		}else if (status == AstStatus.REGISTER_APP){
			return REGISTER_APP;
		}else if (status == AstStatus.MISMATCHED_USER){
			return MISMATCHED_USER;
		}else if (status == AstStatus.NEGATIVE){
			return NEGATIVE;
		}else if (status == AstStatus.READ_ONLY){
			return READ_ONLY;
		}else if (status == AstStatus.TEMPORARY_LOCKED){
			return TEMPORARY_LOCKED;
		}

		// Any AstStatus constant needs both a field and a branch above to get a code from this
		// class; otherwise the value comes from its getKey.
		return status == null ? -1 : status.getKey();
	}

	/**
	 * Only 0 gives MIDENTITY; every other int, including the -1 that getAstDeviceTypeInt returns
	 * for null, gives VIRTUALDEVICE, so null does not survive a round trip.
	 */
	public static AstDeviceType getAstDeviceType(int dtype){
		AstDeviceType astDeviceType;

		if(dtype == 0){
			astDeviceType = AstDeviceType.MIDENTITY;
		}else{
			astDeviceType = AstDeviceType.VIRTUALDEVICE;
		}
		return astDeviceType;
	}

	/**
	 * Codes mirror getAstDeviceType: MIDENTITY is 0 and VIRTUALDEVICE 1; null or any other
	 * constant gives -1.
	 */
	public static int getAstDeviceTypeInt(AstDeviceType dtype){
		if(dtype == AstDeviceType.MIDENTITY){
			return 0;
		}else if(dtype == AstDeviceType.VIRTUALDEVICE){
			return 1;
		}else{
			return -1;
		}
	}

	/**
	 * Null or an unlisted reason gives -1, outside the 0 to 2 range of the pin reason codes.
	 */
	public static int getAstPinReasonInt(AstPinReason aReason){
		if(aReason == AstPinReason.TRANSPORT_PIN){
			return PinReason_TRANSPORT_PIN;
		}else if(aReason == AstPinReason.TRANSACTION){
			return PinReason_TRANSACTION;
		}else if(aReason == AstPinReason.PREVIOUS_PIN_WRONG){
			return PinReason_PREVIOUS_PIN_WRONG;
		}else{
			return -1;
		}
	}
	/**
	 * Message types use literal codes 0 to 3 with no fields behind them, in the order INFO,
	 * WARNING, ERROR, DISPLAYED_ON_HARDWARE; null gives -1.
	 */
	public static int getAstMessageTypeInt(AstMessageType aType){
		if(aType == AstMessageType.INFO){
			return 0;
		}else if(aType == AstMessageType.WARNING){
			return 1;
		}else if(aType == AstMessageType.ERROR){
			return 2;
		}else if(aType == AstMessageType.DISPLAYED_ON_HARDWARE){
			return 3;
		}else{
			return -1;
		}
	}

	/**
	 * No -1 here: null or any type not tested falls through to the last branch, so DATE and null
	 * both give 4.
	 */
	public static int getPropertyTypeInt(AstPropertyType type){
		int astPropertyType;
		if(type == AstPropertyType.OCTETSTRING){
			astPropertyType = PropertyType_OctetString;
		}else if(type == AstPropertyType.INTEGER){
			astPropertyType = PropertyType_Integer;
		}else if(type == AstPropertyType.BOOLEAN){
			astPropertyType = PropertyType_Boolean;
		}else if(type == AstPropertyType.UTF8STRING){
			astPropertyType = PropertyType_Utf8string;
		}else{
			astPropertyType = PropertyType_Date;
		}
		return astPropertyType;
	}

	/**
	 * Only 0 (OK) and 1 (CANCEL) are tested, so 2, -1 or 99 all yield TIMEOUT.
	 */
	public static AstConfirmation getConfimation(int confirm){
		AstConfirmation astConfirmation;
		if(confirm == Confirmation_OK){
			astConfirmation = AstConfirmation.OK;
		}else if(confirm == Confirmation_Cancel){
			astConfirmation = AstConfirmation.CANCEL;
		}else{
			astConfirmation = AstConfirmation.TIMEOUT;
		}
		return  astConfirmation;
	}

	/**
	 * Tests 0 and then 2; 1 and any other value, such as 5 or -1, give OWNER_USER.
	 */
	public static AstPropertyOwner getPropertyOwner(int owner){
		AstPropertyOwner astPropertyOwner;
		if(owner == PropertyOwner_Device){
			astPropertyOwner = AstPropertyOwner.OWNER_DEVICE;
		}else if(owner == PropertyOwner_Group){
			astPropertyOwner = AstPropertyOwner.OWNER_GROUP;
		}else{
			astPropertyOwner = AstPropertyOwner.OWNER_USER;
		}
		return astPropertyOwner;
	}

	/**
	 * 0 to 3 map to their own types; 4, negatives and anything larger become DATE, so
	 * getPropertyType(getPropertyTypeInt(t)) returns t for each of the five types named here.
	 */
	public static AstPropertyType getPropertyType(int type){
		AstPropertyType astPropertyType;

		if(type == PropertyType_OctetString){
			astPropertyType = AstPropertyType.OCTETSTRING;
		}else if(type == PropertyType_Integer){
			astPropertyType = AstPropertyType.INTEGER;
		}else if(type == PropertyType_Boolean){
			astPropertyType = AstPropertyType.BOOLEAN;
		}else if(type == PropertyType_Utf8string){
			astPropertyType = AstPropertyType.UTF8STRING;
		}else{
			astPropertyType = AstPropertyType.DATE;
		}
		return astPropertyType;
	}

	/**
	 * Null or an unlisted type gives -1, outside the 0 to 2 codes.
	 */
	public static int getAstConfirmationTypeValue(AstConfirmationType confirmationType){
		if(confirmationType == AstConfirmationType.NO_CONFIRMATION){
			return ConfirmationType_NoConfirmation;
		}else if(confirmationType == AstConfirmationType.CONFIRMATION_REQUIRED){
			return ConfirmationType_ConfirmationRequired;
		}else if(confirmationType == AstConfirmationType.SPLIT_CONFIRMATION){
			return ConfirmationType_SplitConfirmation;
		}else{
			return -1;
		}
	}
}
