/*
 * Handles every click on the contact chooser screen, turning taps into changes to the activity's
 * dial pad, search box and selection state and, on confirm, into results, messages or signaling
 * orders. It works only through fields and helpers of the ChooseContactsActivity it is given,
 * sharing that activity's checkedList map, selectedList and selectContactList. Numbers typed on
 * the pad are normalized with NumberUtils, checked against the web contacts and the user's own
 * contact, then stored in checkedList. On confirm, the keys whose checkedList value is false
 * become selectedList, and inviteType and groupMode choose what happens next: returning them as an
 * activity result, forwarding shared content, creating or extending a group, starting a conference
 * call, or sending an invite order through EmiCallAgent. Tab rows switch the view pager, and the
 * back and cancel buttons close the screen or step back from a tab.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.NumberUtils;
import com.obvaren.emicall.utils.ToastUtils;
import com.obvaren.emicall.widgets.EmiCallDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Keeps no state of its own: every branch reads and writes the activity it was built with, so it
 * should only be attached to that activity's views.
 */
final class ChooseContactsClickListener implements
		View.OnClickListener {
	/**
	 * The screen whose widgets, flags and selection collections every branch reads and changes.
	 */
	final ChooseContactsActivity activity;

	ChooseContactsClickListener(ChooseContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {

        switch (view.getId()) {
		// Tapping the search field only hides the dial pad, and only if it is shown; the digits
		// view and the title are left as they are.
		case R.id.et_seach_contacts:
			if (activity.callPad.isShown() == true) {
				activity.callPad.setVisibility(View.GONE);
			}
			break;
		// Toggles between pad mode and search mode. Hiding the pad also hides the digits view and
		// brings back the title and the show-keyboard icon. Showing it first empties the search
		// text and hides the input method. In both cases the search field then loses focus.
		case R.id.keyboard_show:

			if (activity.callPad.isShown() == true) {
				activity.callPad.setVisibility(View.GONE);
				activity.digits.setVisibility(View.GONE);
				activity.txt_invite_title.setVisibility(View.VISIBLE);
				activity.ivShowKeyboard.setVisibility(View.VISIBLE);
			} else {
				activity.edSeachContacts.setText("");
				activity.hideInputMethod(view);
				activity.callPad.setVisibility(View.VISIBLE);
				activity.digits.setVisibility(View.VISIBLE);
				activity.txt_invite_title.setVisibility(View.GONE);
				activity.ivShowKeyboard.setVisibility(View.GONE);
			}
			activity.edSeachContacts.clearFocus();
			break;
		// Calls setText only when the field holds text, so an empty field is not rewritten.
		case R.id.iv_search_delete:
			if (activity.edSeachContacts.getText().toString().length() != 0) {
				activity.edSeachContacts.setText("");
			}
			break;

		case R.id.iv_show_keyboard:

			// Does the same work as the show branch of keyboard_show, but always switches to pad
			// mode instead of toggling.
			activity.edSeachContacts.setText("");
			activity.hideInputMethod(view);
			activity.callPad.setVisibility(View.VISIBLE);
			activity.digits.setVisibility(View.VISIBLE);
			activity.txt_invite_title.setVisibility(View.GONE);
			activity.ivShowKeyboard.setVisibility(View.GONE);
			activity.edSeachContacts.clearFocus();

			break;

		case R.id.delete_Button:
			activity.deleteChar();
			break;
		// Adds the number typed on the pad to the selection. An empty pad does nothing at all.
		case R.id.add_contatcs:
			if (activity.digits.getText().length() == 0) {
				break;
			}
			// checkedList keys are stored in this formatted form, so the duplicate check and the
			// confirm branch compare numbers in the same form.
			String inputNumber = NumberUtils.formatNumber(
					activity.digits.getText().toString().trim(), NumberUtils.NUMBER_FORMAT);
			
			// A number that belongs to a web contact is refused with a prompt. The break also
			// skips the pad clearing at the end, so the digits stay on screen.
			if (WebContactInfo.getInstance().getContactByAccount(inputNumber) != null) {
				ToastUtils.showToast(
						activity,
						activity.getResources().getString(
								R.string.call_external_prompt));	
				break;
			}
			
           // The user's own mobile or telephone number is refused in the same way. When
           // getContact() returns null, this check is skipped.
           if(WebUrlManager.getInstance().getContact()!=null && ( inputNumber.equals(WebUrlManager.getInstance().getContact().mobile) || inputNumber.equals(WebUrlManager.getInstance().getContact().telephone))){
        	   ToastUtils.showToast(
   						activity,
   						activity.getResources().getString(
   								R.string.invite_reverse_error));   			
           			break;
           }
			
			// A number already in checkedList, or one that would pass the maximum, is ignored
			// without a message, but the pad is still cleared below.
			if (!activity.checkedList.containsKey(inputNumber)
					&& !activity.isOverMaxNum()) {
				// In the customer flow, the first entry of selectContactList is passed to
				// removeFromList before the new number is added.
				if (activity.isFromCustomer && activity.selectContactList.size() > 0) {
					activity.removeFromList(activity.selectContactList.get(0));
				}
				// The value false marks the key as selected. The confirm branch collects exactly
				// the keys whose value is false.
				activity.checkedList.put(inputNumber, false);
				activity.refreshTxtOK();
				// A number with no local contact goes to addOutsiderNo. A known contact is
				// appended to selectContactList and the adapter is told to redraw.
				ContactItem contact = LocalContactDBHelper.getInstance()
						.getContactByPhone(inputNumber);
				if (contact == null) {
					activity.addOutsiderNo(inputNumber);
				} else {
					Logger.info("ChooseContactsActivity", "Item:" + contact.number
							+ "," + contact.displayname);
					activity.selectContactList.add(contact);
					activity.selectContactAdapter.notifyDataSetChanged();
				}
			}
			// This is reached whether the number was added or ignored as a duplicate or over the
			// limit, but not after either refusal above.
			activity.digits.setText("");
			activity.refreshUi();
			break;

		case R.id.btn_ok:
			// selectedList is rebuilt from checkedList on every confirm, so entries from an
			// earlier tap do not carry over.
			activity.selectedList.clear();
		
			// Digits still on the pad count as one more selection while under the limit. Unlike
			// add_contatcs, this does no local contact lookup and creates no list item.
			if (activity.digits.getText().length() != 0 && !activity.isOverMaxNum()) {
				inputNumber = NumberUtils.formatNumber(
						activity.digits.getText().toString().trim(), NumberUtils.NUMBER_FORMAT);
				
				// The web-contact and own-number refusals apply only when inviteType is 200, 300
				// or 500. A refusal breaks out of the whole confirm branch, so nothing is returned
				// or sent.
				if (activity.inviteType == 200
						 ||activity.inviteType == 300||activity.inviteType == 500	 ) {
					if (WebContactInfo.getInstance().getContactByAccount(inputNumber) != null) {
						ToastUtils.showToast(
								activity,
								activity.getResources().getString(
										R.string.call_external_prompt));	
						break;
					}
					
		           if(WebUrlManager.getInstance().getContact()!=null && ( inputNumber.equals(WebUrlManager.getInstance().getContact().mobile) || inputNumber.equals(WebUrlManager.getInstance().getContact().telephone))){
		        	   ToastUtils.showToast(
		   						activity,
		   						activity.getResources().getString(
		   								R.string.invite_reverse_error));   			
		           			break;
		           }
				}
				

				if (!activity.checkedList.containsKey(inputNumber)) {
					

					activity.checkedList.put(inputNumber, false);
				}
			}

			// Collects every key mapped to false. The order follows the map's iteration order,
			// which depends on the Map type the activity uses.
			for (Map.Entry<String, Boolean> entry : activity.checkedList
					.entrySet()) {

				boolean value = entry.getValue();
				if (!value) {

					activity.selectedList.add(entry.getKey());
				}
			}
			// An empty selection does nothing unless mIsSelectEmpty is set.
			if (activity.selectedList.size() > 0 || activity.mIsSelectEmpty) {
				if (activity.inviteType == 100) {
					switch (activity.groupMode) {
					case 1:
						// Disables twOK before handing the list to createMessageGroup. Nothing in
						// this branch enables it again.
						activity.twOK.setEnabled(false);
						activity.createMessageGroup(activity.selectedList);
						break;
					// Mode 2 either forwards the shared content to each selected target or returns
					// the selection to the caller as ContactItems.
					case 2:
					    
					    Logger.info("ChooseContactsActivity", "FORWARD_MSG_MODE "+ activity.isShareIntent);
					    if(activity.isShareIntent){
                            
                            // For each target, the text part (if any) is sent first and then the
                            // file part (if any), each on its own path.
                            for (String temp : activity.selectedList) {  
                            	Logger.info("ChooseContactsActivity", "SHARE_CONTENT_MODE number:"+temp);                      	
                            	// In national company mode, non-group entries carry a 4-character
                            	// prefix that is stripped before the id is used. For example,
                            	// "0001800" becomes "800".
                            	if(activity.IS_NATIONAL_COMPANY_MODE && !temp.startsWith("g_") && !temp.startsWith("w_")){
                            		temp = temp.substring(4);
                            	}
    							
                                         
                                         // Text is sent only when share_text is neither null nor
                                         // empty.
                                         if (activity.share_text != null && !activity.share_text.equals("")) {

                                             // The sender id is the user name, then an underscore,
                                             // then newEid.
                                             String from = WebUrlManager.getInstance().getUserName() + "_" + activity.newEid;
                                             // The target and message type come from the prefix:
                                             // "g_" keeps the id with type "0", "w_" keeps it with
                                             // type "2", and anything else gets an underscore plus
                                             // newEid appended, with type "1". For example, "800"
                                             // with newEid "e1" becomes "800_e1".
                                             String tempTo;
                                             String msg_type;
                                             // this is group
                                             if (temp.startsWith("g_")) {
                                                 tempTo = temp;
                                                 msg_type = "0";
                                             } else if (temp.startsWith("w_")) {
                                                 tempTo = temp;
                                                 msg_type = "2";
                                             } else {
                                                 tempTo = temp + "_" + activity.newEid;
                                                 msg_type = "1";
                                             }
                                             // Text that contains an http or https marker is
                                             // turned into a body by createHttpMsg. It is built
                                             // with the P2P builder for type "1" and with the
                                             // group builder for types "0" and "2".
                                             if (activity.share_text.contains("https://")
                                                     || activity.share_text.contains("http://")) {

                                                 String path = activity.createHttpMsg(activity.share_text);
                                                 if (msg_type.equals("1")) {
                                                     EmiCallAgent.getInstance().sendMessage2(
                                                             BuildXmlUtils.buildP2PMessageXml(path, from, tempTo, msg_type,
                                                                     null, null, null, null, activity.app.isReceiptState()), tempTo);
                                                 } else if (msg_type.equals("0") || msg_type.equals("2")) {
                                                     EmiCallAgent.getInstance().sendMessage2(
                                                             BuildXmlUtils.buildGroupMessageXml(path, from, tempTo,
                                                                     msg_type, "0", null, null, null, activity.app.isReceiptState()), tempTo);
                                                 }
                                                 // Skips the file part for this target, so a link
                                                 // share never sends share_path.
                                                 continue;
                                             } else {

                                                 // 文本 ，地址，电话的转发
                                                 if (activity.share_type.startsWith("text/")) {
                                                     // This is reached only when share_type starts with
                                                     // "text/". The raw share_text is the body, and the
                                                     // builder is chosen by the same type split as in the
                                                     // link case.
                                                     if (msg_type.equals("1")) {
                                                         EmiCallAgent.getInstance().sendMessage2(
                                                                 BuildXmlUtils.buildP2PMessageXml(activity.share_text, from,
                                                                         tempTo, msg_type, null, null, null, null, activity.app.isReceiptState()), tempTo);
                                                     } else if (msg_type.equals("0") || msg_type.equals("2")) {
                                                         EmiCallAgent.getInstance().sendMessage2(
                                                                 BuildXmlUtils.buildGroupMessageXml(activity.share_text, from,
                                                                         tempTo, msg_type, "0", null, null, null, activity.app.isReceiptState()), tempTo);
                                                     }
                                                 }
                                             }

                                         }
                                         
                                         // File part: "g_" targets pass "0" as SendFileTask's last
                                         // argument, and all other targets, "w_" included, pass
                                         // "1". Every branch needs a non-null share_path. Image
                                         // types are passed through FileUtils.compressImageFile
                                         // first, while the text, video and other branches send
                                         // the file unchanged.
                                         if (temp.startsWith("g_")) {
                                                 // 转发
                                                 if (activity.share_type.startsWith("text/")) {

                                                     if (activity.share_path != null) {

                                                        	// getFrom turns the target id into the address
                                                        	// string handed to SendFileTask.
                                                        	String strArr = activity.getFrom(temp);
                                                        	Logger.info("ChooseContactsActivity", "strArr "+strArr);
                                                        	File file2 = new File(activity.share_path);
                                                        	activity.new SendFileTask(activity, file2, strArr, "0").execute(new String[0]);

                                                     }
                                                 } else if (activity.share_type.startsWith("image/")) {

                                                     if (activity.share_path !=  null) {
                                                        	String strArr = activity.getFrom(temp);
                                                        	Logger.debug("ChooseContactsActivity", "strArr "+strArr);
                                                        	File imgfile = new File(activity.share_path);
                                                        	// The compressed result replaces the local File
                                                        	// reference, and share_path itself is not changed.
                                                        	imgfile = FileUtils.compressImageFile(imgfile, activity.app, "");
                                                        	activity.new SendFileTask(activity, imgfile, strArr, "0").execute(new String[0]);

                                                     }

                                                 } else if (activity.share_type.startsWith("video/")) {

                                                     if (activity.share_path != null) {
                                                        	String strArr = activity.getFrom(temp);
                                                        	Logger.debug("ChooseContactsActivity", "strArr "+strArr);
                                                        	File file = new File(activity.share_path);
                                                        	activity.new SendFileTask(activity, file, strArr, "0").execute(new String[0]);

                                                     }

                                                 } else {
                                                     // 文件 ，语音，图像等的转发
                                                     if (activity.share_path != null) {
                                                     		String strArr = activity.getFrom(temp);
                                                     		Logger.debug("ChooseContactsActivity", "strArr "+strArr);
                                                     		File file = new File(activity.share_path);
                                                     		activity.new SendFileTask(activity, file, strArr, "0").execute(new String[0]);

                                                     }

                                                 }
                                             } else {
                                                 // 转发
                                                 if (activity.share_type.startsWith("text/")) {
                                                     // Non-group targets take the same four type branches
                                                     // as above, with "1" as SendFileTask's last
                                                     // argument.
                                                     if (activity.share_path != null) {

                                                         	String strArr = activity.getFrom(temp);
                                                         	File file_ = new File(activity.share_path);
                                                         	activity.new SendFileTask(activity, file_, strArr, "1").execute(new String[0]);

                                                     }

                                                 } else if (activity.share_type.startsWith("image/")) {
                                                     if (activity.share_path != null) {

                                                     		String strArr = activity.getFrom(temp);
                                                     		File imgfile = new File(activity.share_path);
                                                     		// As in the group branch, the file that gets sent is
                                                     		// the compressed image, not the shared original.
                                                     		imgfile = FileUtils.compressImageFile(imgfile, activity.app, "");
                                                     		activity.new SendFileTask(activity, imgfile, strArr, "1").execute(new String[0]);
                                                     }
                                                 } else if (activity.share_type.startsWith("video/")) {
                                                     if (activity.share_path != null) {

                                                     		String strArr = activity.getFrom(temp);
                                                     		File file2 = new File(activity.share_path);
                                                     		activity.new SendFileTask(activity, file2, strArr, "1").execute(new String[0]);
                                                     }
                                                 } else {
                                                     // 文件 ，语音，图像等的转发
                                                     if (activity.share_path != null) {

                                                    	 	String strArr = activity.getFrom(temp);
                                                    	 	File file2 = new File(activity.share_path);
                                                    	 	activity.new SendFileTask(activity, file2, strArr, "1").execute(new String[0]);
                                                     }
                                                 }
                                             }
                            }
                            

                            // When a file was queued (share_path is set and share_text is not a
                            // link), a progress dialog is shown and this branch does not finish
                            // the activity. Otherwise the screen shows "shared", sets RESULT_OK
                            // and finishes.
                            if (null != activity.share_path && (activity.share_text ==null || 
                            		!(activity.share_text.contains("http://")||activity.share_text.contains("https://")) ) ) {
                            	
    							activity.progressdialog = new EmiCallDialog(
    									activity, activity
    									.getString(R.string.process_sharing));
    							activity.progressdialog.show();    					
                            } else {
								ToastUtils.showToast(activity, R.string.shared);
                            	activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                            // Ends mode 2 here, so the contact-list result below is built only
                            // when isShareIntent is false.
                            break;
						
					    }
					    
						// Without a share, mode 2 turns each selected key into a ContactItem for
						// the caller.
						ContactItem item = null;
						
						List<ContactItem> sendList = new ArrayList<ContactItem>();
						for (String number : activity.selectedList) {
							Logger.info("ChooseContactsActivity", "number " + number);
							// Keys with a "g_", "w_" or "n_" prefix become bare items that carry
							// only the number. All other keys are looked up among the web contacts
							// and dropped without notice if they are not found.
							if(!number.startsWith("g_")&&!number.startsWith("w_")
									&&!number.startsWith("n_")){
								if(activity.IS_NATIONAL_COMPANY_MODE){
									// In national mode the first 4 characters of a longer number
									// are the ESN passed to the lookup. Otherwise the local ESN is
									// used.
									String llsEsn = activity.esnLocal;
									// For example, "0001800" is looked up with ESN "0001" and
									// number "800". A key of four characters or fewer is looked up
									// whole, with esnLocal.
									if(number.length() > 4){
										llsEsn =  number.substring(0,4);
										number = number.substring(4);
									}
									item = WebContactInfo.getInstance().getContactByAccount( llsEsn,number);
								}else{
									item = WebContactInfo.getInstance().getContactByAccount(number);
								}
								if (item != null) {
									sendList.add(item);								
								}
							}else{
								item =  new ContactItem();
								item.number = number;
								sendList.add(item);	
							}
							
									
						}
						// The list goes back under "sender", with a fixed "notify" action string.
						// The Serializable cast works because sendList is an ArrayList.
						Intent data = new Intent();

						data.putExtra("sender",
								(Serializable) sendList);

						data.putExtra("notify", "com.phone.action.DIALER");
						
						activity.setResult(Activity.RESULT_OK, data);
						activity.finish();
						break;

					case 3:
						// join group
						WebMeeting meeting = (WebMeeting) activity.getIntent().getSerializableExtra(
								"selected_people");
						// The meeting comes from the launching intent's "selected_people" extra.
						// As in mode 1, twOK is disabled before addPersonToGroup.
						activity.twOK.setEnabled(false);
						activity.addPersonToGroup(meeting, activity.selectedList);
						break;
				    case 4:    //conference activity add
				    	// Joins the selected numbers with commas and removes the trailing comma;
				    	// for example, ["800","801"] gives "800,801". It then starts the
				    	// in-conference call action with that string and finishes.
				    	StringBuilder sb = new StringBuilder();
				    	for(String s : activity.selectedList){
				    		sb.append(s);
				    		sb.append(",");
				    	}
				    
						sb.deleteCharAt(sb.length() - 1);
						String allNumber = sb.toString();
						Intent dialogIntentc = new Intent(
								"com.obvaren.emicall.phone.action.INCONFERENCECALL");
						dialogIntentc.putExtra("callee",
								allNumber);
						dialogIntentc.putExtra("notify",
								"com.phone.action.DIALER");
						activity.startActivity(dialogIntentc);
						activity.finish();
				    	break;
					// Modes 5 and 6 share this code. Only "g_" keys become bare items here; "w_"
					// and "n_" keys go through the web contact lookup like plain numbers, with the
					// ESN split in national mode, and are dropped when not found.
					case 5:
                    case 6:
                    	List<ContactItem> groupMemberList = new ArrayList<ContactItem>();
						for (String number2 : activity.selectedList) {
                    		if(number2.startsWith("g_")){
								ContactItem tempitem =  new ContactItem();
								tempitem.number = number2;
								groupMemberList.add(tempitem);	
							}else{
								ContactItem tmpItem = null;
							 	if(activity.IS_NATIONAL_COMPANY_MODE){
							 		String llsEsn = activity.esnLocal;
									if(number2.length() > 4){
                                		llsEsn =  number2.substring(0,4);
                                		number2 = number2.substring(4);
                                	}
									tmpItem = WebContactInfo.getInstance().getContactByAccount( llsEsn,number2);
								}else{
									tmpItem = WebContactInfo.getInstance().getContactByAccount(number2);
								}
                                if (tmpItem != null) {
                                	groupMemberList.add(tmpItem);
                                }
							}
                        }
						// The result has the same shape as in mode 2: the member list under
						// "sender" plus the same "notify" string.
						Intent dat = new Intent();
						dat.putExtra("sender",
								(Serializable) groupMemberList);
						
				   		dat.putExtra("notify", "com.phone.action.DIALER");
						activity.setResult(Activity.RESULT_OK, dat);
						activity.finish();
						break;

					default:
						break;
					}								

				} else if (activity.inviteType == 200) {
					// With isMoreTele set, the raw selectedList is returned under "sender" without
					// any prefixing.
					if (activity.isMoreTele) {
						Intent data = new Intent();
						data.putExtra("sender", activity.selectedList);
						activity.setResult(Activity.RESULT_OK, data);
						activity.finish();
					} else {
						// Otherwise each number is prefixed with "9" and joined with ";", and the
						// trailing separator is removed. For example, ["800","801"] gives
						// "9800;9801".
						StringBuilder sBuilder = new StringBuilder();
						for (String selNum : activity.selectedList) {
							sBuilder.append("9" + selNum);
							sBuilder.append(";");
						}
						sBuilder.deleteCharAt(sBuilder.length() - 1);
                        // When SIP is not active, a toast is shown and onClick returns, so the
                        // selection stays and the screen stays open.
                        if(!activity.app.isSipActive()){
                            ToastUtils.showToast(activity, String.format(activity
                                            .getString(R.string.tel_meeting_offline))
                            );
                            return;
                        }
						// The same XML is sent as an order and also stored as the pending target,
						// and then waitForRespond is called. This branch does not finish the
						// activity.
						EmiCallAgent
								.getInstance()
								.sendOrder(
										BuildXmlUtils.buildTcPhotoXml(sBuilder
												.toString(), activity.selectedList.size()));
						EmiCallAgent
								.getInstance()
								.setPendingTarget(
										BuildXmlUtils.buildTcPhotoXml(sBuilder
												.toString(), activity.selectedList.size()));
						activity.waitForRespond();
						ToastUtils.showToast(activity, activity.getResources()
								.getString(R.string.invited));

						StringBuilder builder = new StringBuilder();//把自己的也加上去
				        // A call log row is then written. Its participants are the own mobile from
				        // the local contact for the current SIP account, followed by every
				        // selected number, each prefixed with "9" and separated by commas. For
				        // example, own "700" and ["800"] give "9700,9800".
				        String selfName =  LocalContactDBHelper.getInstance().getContactByAccount(activity.app.getCurrentSipProfile().account).mobile;
				        builder.append( "9" +selfName+ ",");
						for (String selNum : activity.selectedList) {
							builder.append("9" + selNum);
							builder.append(",");
						}
						builder.deleteCharAt(builder.length() - 1);
						// The row uses "instant_meeting" as its number, the current time, type 2,
						// new 0, duration 0 and empty strings in the remaining columns.
						ContentValues contentValues = new ContentValues();
						contentValues
								.put("number",
										"instant_meeting");
						contentValues.put("date",
								System.currentTimeMillis());
						contentValues.put(
								"participants",
								builder.toString());
						contentValues.put("type",
								2);
						contentValues.put("new", 0);
						contentValues.put("duration",
								0);
						contentValues.put(
								"account_id", "");
						contentValues.put(
								"status_code", "");
						contentValues.put(
								"status_text", "");
						contentValues.put("name", "");
						contentValues.put(
								"numberlabel", "");
						contentValues.put(
								"numbertype", "");

						activity.getContentResolver().insert(CallLogContract.CALLS_URI,
								contentValues);
						// The same ContentValues are broadcast under "calllogs_update", so
						// listeners get the row without querying for it.
						Intent intent = new Intent("calllogs_update");
						intent.putExtra("call_log_info", contentValues);
						activity.sendBroadcast(intent);
					}
				} else if (activity.inviteType == 300) {
					 // The own number is the contact's mobile, or the telephone when mobile is
					 // null. It is moved to the front of selectedList, then the list is returned.
					 String from = "";
					 if(WebUrlManager.getInstance().getContact() != null){
				    	   if (WebUrlManager.getInstance().getContact().mobile != null) {
				    		  			from = WebUrlManager.getInstance().getContact().mobile;
				    	   } else {
				    		  			from = WebUrlManager.getInstance().getContact().telephone;
				    		 }	
				    	}				
				    	// remove followed by add(0) also inserts the own number when it was not
				    	// selected. For example, ["800"] with own "700" becomes ["700","800"], and
				    	// ["800","700"] gives the same result.
				    	if(!TextUtils.isEmpty(from)){
				    		activity.selectedList.remove(from);
				    		activity.selectedList.add(0,from);//放到第一位
				    	}
					Intent data = new Intent();
					data.putExtra("sender", activity.selectedList);
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
				}else if (activity.inviteType == 700){
					 // The selection is returned unchanged under "sender".
					 Logger.info("ChooseContactsActivity", "INVITE_VIDEO_MEETING_CONTACTS:selectedList:"+activity.selectedList);
				    	Intent data = new Intent();
						data.putExtra("sender", activity.selectedList);
						activity.setResult(Activity.RESULT_OK, data);
						activity.finish();
				}
                
                else if (activity.inviteType == 500) {
                	Logger.info("ChooseContactsActivity", "inviteType == INVITE_MULTI_CONTACTS size "+activity.checkedList.size());
                    // A checkedList with exactly one entry is refused with a hint. The count is
                    // checkedList's size, which also includes keys mapped to true.
                    if (activity.checkedList.size() == 1) {
                        ToastUtils.showToast(activity, activity.getResources().getString(
                                R.string.invite_call_hint));
                    } else {
                        // If SIP is not active, a toast is shown and onClick returns, before any
                        // dialog, order or timer.
                        if (!activity.app.isSipActive()) {
                            ToastUtils.showToast(activity, activity.getResources().getString(
                                    R.string.can_not_filetrans_file));
                            return;
                        }
                        // The own number is moved to the front exactly as in the 300 branch.
                        String from = "";
                        if(WebUrlManager.getInstance().getContact() != null){
                     	   if (WebUrlManager.getInstance().getContact().mobile != null) {
                     		  			from = WebUrlManager.getInstance().getContact().mobile;
                     	   } else {
                     		  			from = WebUrlManager.getInstance().getContact().telephone;
                     		 }	
                     	}				
                     	if(!TextUtils.isEmpty(from)){
                     		activity.selectedList.remove(from);
                     		activity.selectedList.add(0,from);//放到第一位
                     	}
                       
                        // The progress dialog is kept in mDialog and shown before the order is
                        // sent.
                        activity.mDialog = new EmiCallDialog(activity, activity.getResources().getString(R.string.excuting));
						activity.mDialog.show();
                        StringBuilder sBuilder = new StringBuilder();
                        for (String selNum : activity.selectedList) {
                        	// Entries equal to the SIP account are replaced by the user's mobile
                        	// number from the local contact, when there is one. All other entries
                        	// get the same "9" prefix.
                        	ContactItem selfile= LocalContactDBHelper.getInstance().getContactByPhone(activity.app.getCurrentSipProfile().account);
                        	// For example, with account "a1" whose local contact has mobile "700",
                        	// ["a1","800"] gives "9700;9800".
                        	if(selfile != null && selNum.equals(activity.app.getCurrentSipProfile().account)){
                        		sBuilder.append("9" + selfile.mobile);
                        		sBuilder.append(";");
                        	}else{
                        		sBuilder.append("9" + selNum);
                        		sBuilder.append(";");
                        	}
                            
                        }
                        
                        // Removes the trailing ";" left after the last number.
                        sBuilder.deleteCharAt(sBuilder.length() - 1);
                        Logger.info("ChooseContactsActivity", "myBuilder.toString() "+sBuilder.toString());
                        // The order carries the joined string and the number of entries, together
                        // with the fixed arguments "0", "28800" and "8".
                        EmiCallAgent
						.getInstance()
						.sendOrder(
								BuildXmlUtils.buildTcAcceptXml(String.valueOf(0),
										"28800", "8", sBuilder.toString(), activity.selectedList
												.size()));
                        // Any earlier timer is cancelled first, so only one InviteTimeoutTask is
                        // pending. The new one fires after 30 * 1000 ms, which is 30 seconds.
                        if (activity.mTimer != null) {
                            activity.mTimer.cancel();
                            activity.mTimer = null;
                        }
                        activity.mTimer = new Timer();
                        activity.mTimer.schedule(activity.new InviteTimeoutTask(),30 * 1000);


                    }
                }else if(activity.inviteType == 400){
					// selectedList is returned under "selected_people" whatever switchChoose is.
					Intent data = new Intent();
					if(activity.switchChoose){
						data.putExtra("selected_people", activity.selectedList);
					}else{
						data.putExtra("selected_people", activity.selectedList);
					}
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
               }else if (activity.inviteType == 600) {
                       // This branch reads selectContactList, not selectedList. Only its first
                       // contact is passed on to CreateNewCustomerActivity, and an empty list does
                       // nothing.
                       if(activity.selectContactList.size() == 0){
                           break;
                       }
                       Intent intent = new Intent(activity, CreateNewCustomerActivity.class);
                       intent.putExtra("selected_people", (Serializable) activity.selectContactList.get(0));
                       activity.startActivity(intent);
                       activity.finish();
               }
			}
			break;

		case R.id.rl_company:
			// Each tab row sets currIndex and the pager page to the same index: 0 company, 1
			// department, 2 group, 3 mobile. It then shows the pager, hides ll_choose and sets the
			// title. Clearing displayDefault makes txt_back return to the chooser list instead of
			// closing the screen.
			activity.currIndex = 0;
			activity.displayDefault = false;
			activity.viewpager.setVisibility(View.VISIBLE);
			activity.ll_choose.setVisibility(View.GONE);
			activity.viewpager.setCurrentItem(0);
			activity.txt_invite_title.setText(activity.app.getDisplayEnterpriseName());
			activity.refreshUi();
			activity.edSeachContacts.clearFocus();
			break;
		case R.id.rl_department:
			// Same steps as the company row, with index 1 and the department name as the title.
			activity.currIndex = 1;
			activity.displayDefault = false;
			activity.viewpager.setVisibility(View.VISIBLE);
			activity.ll_choose.setVisibility(View.GONE);
			activity.viewpager.setCurrentItem(1);
			activity.txt_invite_title.setText(activity.departName);
			activity.refreshUi();
			activity.edSeachContacts.clearFocus();
			break;
		case R.id.rl_group:
			// Same steps, with index 2 and the group tab name.
			activity.currIndex = 2;
			activity.displayDefault = false;
			activity.viewpager.setVisibility(View.VISIBLE);
			activity.ll_choose.setVisibility(View.GONE);
			activity.viewpager.setCurrentItem(2);
			activity.txt_invite_title.setText(R.string.group_tab_name);
			activity.refreshUi();
			activity.edSeachContacts.clearFocus();
			break;
		case R.id.rl_mobile_contact:
			// Same steps, with index 3 and the mobile tab name.
			activity.currIndex = 3;
			activity.displayDefault = false;
			activity.viewpager.setVisibility(View.VISIBLE);
			activity.ll_choose.setVisibility(View.GONE);
			activity.viewpager.setCurrentItem(3);
			activity.txt_invite_title.setText(R.string.mobile_tab_name);
			activity.refreshUi();
			activity.edSeachContacts.clearFocus();
			break;
		case R.id.txt_back:
        	Logger.info("ChooseContactsActivity", "onClick txt_back");
        	activity.edSeachContacts.clearFocus();
        	// In the customer flow, back always finishes the activity.
        	if(activity.isFromCustomer){
                activity.finish();
            }else{
            	// With the chooser list showing, the screen closes. It goes through quitRoom when
            	// the launching intent's invite_type is "video_meeting_invite", and share mode
            	// sets RESULT_OK first. With a tab page showing, back returns to the chooser list
            	// instead.
            	if(activity.displayDefault)  {
                	if(activity.isShareIntent){
                       	activity.setResult(Activity.RESULT_OK);
                    }
                	if (activity.getIntent().hasExtra("invite_type")
                			&& activity.getIntent().getStringExtra("invite_type").equals("video_meeting_invite")) {
                		Logger.info("ChooseContactsActivity", "VIDEO_MEETING_INVITE txt_back");
                		activity.quitRoom();
                	} else {
                		activity.finish();
                	}
         
                }else{
                	activity.displayDefault = true;
                    activity.viewpager.setVisibility(View.GONE);
                    activity.ll_choose.setVisibility(View.VISIBLE);
                }
        	}
			
			break;
		case R.id.txt_cancel:
			// Cancel always finishes. Share mode reports RESULT_OK, and in every other mode the
			// result is left as it is.
			if (activity.isShareIntent) {
				activity.setResult(Activity.RESULT_OK);
			}
			activity.finish();
			break;
		default:
			break;
		}
	}
}
