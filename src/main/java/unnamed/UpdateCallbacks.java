/*
 * Turns native update results into AstUpdateListener calls. The three nested dispatchers map
 * integer ids to API enums and call the static listener. Update information is paired through one
 * pending slot per device kind: toggleUpdate and dispatchUpdateInfo each fill an empty slot, or,
 * when the slot is already filled, notify the listener and clear it. drainPending feeds one native
 * result array to all three dispatchers. All state is static and shared by every instance.
 */
package unnamed;

import com.selrira.midapp.ast.api.AstUpdateListener;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;
import com.selrira.midapp.ast.sdk.sdkapi.AlertCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.ArrayList;
import java.util.List;

public class UpdateCallbacks {
	
	/**
	 * Each constructor call sets this, so the last UpdateCallbacks created decides where every
	 * dispatcher sends its results.
	 */
	static AstUpdateListener updateListener;
	/**
	 * MIDENTITY uses this slot; every other device type, null included, uses virtualDevicePending.
	 */
	static UpdateInfo midentityPending;
	static UpdateInfo virtualDevicePending;
	private static final String tag = LogHelper.tagOf(UpdateCallbacks.class);
	
	public UpdateCallbacks(AstUpdateListener updatelistener) {
		super();
		UpdateCallbacks.updateListener = updatelistener;
	}
	
	public static void drainPending() {
		final SdkInterface sdk = new SdkInterface();
		if(sdk.nb_15() == -1) {
			// Fetch the pending update results from the native layer and dispatch them.
			final String[] drained = sdk.nb_12(0l);
			// Elements 0 and 1 are parsed as type and status ids and go to every dispatcher.
			// Elements 2 and 3 become name and url, and 4 and 5 are parsed as ints. A missing or
			// non-numeric element throws out of this method, because nothing here catches it.
			UpdateBeginCallback.dispatchUpdateBegin(Integer.parseInt(drained[0]), Integer.parseInt(drained[1]));
			OpenInfoUrlCallback.dispatchOpenInfoUrlEnd(Integer.parseInt(drained[0]), Integer.parseInt(drained[1]));
			UpdateInfoCallback.dispatchUpdateInfo(Integer.parseInt(drained[0]), Integer.parseInt(drained[1]), drained[2],
					drained[3], Integer.parseInt(drained[4]), Integer.parseInt(drained[5]));
		}
	}
	
	public static void toggleUpdate(AstDeviceType deviceType) {
		LogHelper.LOG.tag(tag).message(10527).value(deviceType).log();
		// Each call flips the slot. After dispatchUpdateInfo has stored info for MIDENTITY, a
		// toggle notifies with that info and clears the slot. A toggle on an empty slot stores a
		// new UpdateInfo, which the next info call fills and sends.
		if (deviceType == AstDeviceType.MIDENTITY) {
			if (midentityPending != null) {
				notifyListener(midentityPending);
				midentityPending = null;
			} else {
				midentityPending = new UpdateInfo();
			}
		} else {
			if (virtualDevicePending != null) {
				notifyListener(virtualDevicePending);
				virtualDevicePending = null;
			} else {
				virtualDevicePending = new UpdateInfo();
			}
		}
	}

	
	private static void notifyListener(UpdateInfo updatetoNotifyFor) {
		// With no listener only a log entry is written, and the callers clear the slot either way.
		if (updateListener != null) {
			LogHelper.LOG.tag(tag).message(10528).text(updatetoNotifyFor.toString()).message(10529).log();
			updateListener.onUpdateInformationAvailable(	updatetoNotifyFor.deviceType, updatetoNotifyFor.status,
															updatetoNotifyFor.name, updatetoNotifyFor.url, updatetoNotifyFor.updateType, updatetoNotifyFor.newVersion);				
		} else {
			LogHelper.LOG.tag(tag).message(10530).log();
		}
	}
	
	
	/**
	 * ClassEntryFactory builds one row from each nested dispatcher class, and the list is copied
	 * into an array sized to those three rows.
	 */
	public static Object[][] getHandlerClasses() {
		final List<Object[]> result = new ArrayList<Object[]>();
		result.add(ClassEntryFactory.create(UpdateBeginCallback.class));
		result.add(ClassEntryFactory.create(OpenInfoUrlCallback.class));
		result.add(ClassEntryFactory.create(UpdateInfoCallback.class));
		Object[][] classes = new Object[result.size()][];
		result.toArray(classes);
		return classes;
	}
	
	public static class UpdateInfoCallback {
		
		public static void dispatchUpdateInfo(int typeId,
												int statusId,
												String name,
												String url,
												int currentVersion,
												int newVersion) {
			try{
				AstDeviceType deviceType = AstDeviceType.find(typeId);
				LogHelper.LOG.tag(tag).message(10524).value(deviceType).log();
				if(deviceType == AstDeviceType.MIDENTITY) {
					if(midentityPending != null) {
						// The fourth int argument, named currentVersion, is the one
						// AstUpdateType.find resolves into the update type.
						midentityPending.update(AstDeviceType.find(typeId), 
						AstStatus.find(statusId),
						AstUpdateType.find(currentVersion),
						name, url, newVersion);
						notifyListener(midentityPending);
						midentityPending = null;
					}
					else {
						midentityPending = new UpdateInfo(	AstDeviceType.find(typeId), 
						AstStatus.find(statusId),
						AstUpdateType.find(currentVersion),
						name, url, newVersion);
					}
				}
				else {
					if(virtualDevicePending != null) {
					virtualDevicePending.update(AstDeviceType.find(typeId), 
						AstStatus.find(statusId),
						AstUpdateType.find(currentVersion),
						name, url, newVersion);
					notifyListener(virtualDevicePending);
					virtualDevicePending = null;
					}
					else {		
						virtualDevicePending = new UpdateInfo(	AstDeviceType.find(typeId), 
						AstStatus.find(statusId),
						AstUpdateType.find(currentVersion),
						name, url, newVersion);
					}
				}
			} catch (Throwable t) {
				// Any Throwable, including one thrown by the listener, is logged and raised as an
				// alert under the VIRTUALDEVICE key, whatever the device type was.
				LogHelper.LOG.tag(tag).message(10525).value(t).message(10526).log();
				new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), 
						   SdkComponent.JNI_INTERFACE.getCode(), 
						   AlertCode.UNCHECKED_EXCEPTION_UPDATE_LISTENER.getCode());
			}
		}
	}
	
	public static class OpenInfoUrlCallback {
		
		public static void dispatchOpenInfoUrlEnd(int typeId, int statusId) {
			try{
				AstDeviceType type = AstDeviceType.find(typeId);
				AstUpdateStatus status = AstUpdateStatus.find(statusId);
				// An INVALID_STATE status reaches the listener as CANCELLED; UpdateBeginCallback
				// maps it the same way.
				if (status == AstUpdateStatus.INVALID_STATE) {
					status = AstUpdateStatus.CANCELLED;
				}
				LogHelper.LOG.tag(tag).message(10519).value(type).message(10520).value(status).message(10521).log();
				// If no constructor has set updateListener, this throws NullPointerException, and
				// the catch below turns it into an alert.
				updateListener.onOpenInfoUrlEnd(type, status);
			} catch (Throwable t) {
				LogHelper.LOG.tag(tag).message(10522).value(t).message(10523).log();
				new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), 
			                               SdkComponent.JNI_INTERFACE.getCode(), 
				                               AlertCode.UNCHECKED_EXCEPTION_UPDATE_LISTENER.getCode());
			}
			
		}
	}
	
	public static class UpdateBeginCallback {
		
		public static void dispatchUpdateBegin(final int typeId,
												final int statusId) {
			try {
				final AstDeviceType type = AstDeviceType.find(typeId);
				AstUpdateStatus status = AstUpdateStatus.find(statusId);
				if (status == AstUpdateStatus.INVALID_STATE) {
					status = AstUpdateStatus.CANCELLED;
				}
				LogHelper.LOG.tag(tag).message(10514).value(type).message(10515).value(status).message(10516).log();
				updateListener.onUpdateBegin(type, status);
			} catch (Throwable t) {
				LogHelper.LOG.tag(tag).message(10517).value(t).message(10518).log();
				new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), 
			                               SdkComponent.JNI_INTERFACE.getCode(), 
				                               AlertCode.UNCHECKED_EXCEPTION_UPDATE_LISTENER.getCode());
			}
			
		}
	}
	
}
