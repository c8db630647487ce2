/*
 * A settings screen that loads one SettingMO from the SettingManager singleton, binds a change
 * listener to each preference from R.xml.preferences, and saves every edit on a background thread
 * behind a progress dialog. Each listener writes its value into the shared settingMO and saves the
 * whole object, so edits to different preferences build on each other. onStart copies the stored
 * values into the widgets. onResume reloads the user, uploads the device token when the app is
 * becoming visible, and returns to Login when there is no usable user. onPause records the user's
 * last authenticated time.
 */
package com.ralvetro.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.util.Calendar;

public class Preferences extends PreferenceActivity {
    private CheckBoxPreference autoLogoutCheckBox;
    private CheckBoxPreference autoRefreshCheckBox;
    private CheckBoxPreference autoDeleteCheckBox;
    private CheckBoxPreference useHTTPSCheckBox;
    private CheckBoxPreference showStatusBarNotificationsCheckBox;
    /**
     * Edit-text preferences whose entered text is parsed or copied into settingMO by their
     * listeners and refilled from it in onStart.
     */
    private EditTextPreference autoLogoutTime;
    private EditTextPreference autoRefreshTime;
    private EditTextPreference autoDeleteTime;
    private EditTextPreference ralveTroServer;
    private EditTextPreference ralveTroServerPort;
    private EditTextPreference ralveTroSSPPort;
    private EditTextPreference version;
    /**
     * Singleton that supplies settingMO and receives every save; fetched once in onCreate and
     * shared by all save threads.
     */
    private SettingManager settingManager;
    /**
     * One mutable settings object that every listener changes in place before saving it whole; it
     * stays null when loading fails in onCreate.
     */
    private SettingMO settingMO;
    private ProgressDialog dialog;
    /**
     * The single error dialog for every failure path; the numeric-field listeners overwrite its
     * title and message, and later shows keep that text.
     */
    private AlertDialog alertDialogError;
    /**
     * Set to this in onCreate so the token-upload thread started in onResume has a Context.
     */
    private Context context;
    /**
     * Assigned only in onResume; a failed lookup there leaves the previous value, or null on a new
     * instance.
     */
    private UserMO userMO;

    /**
     * Runs after onStart on every return to the screen, so the user and the Login redirect are
     * checked again each time, not only on creation.
     */
    @Override
    protected void onResume() {
	super.onResume();
	try {
	    SettingManager settingManager = SettingManager.getInstance();
	    // Any exception is only printed, and the null check below then sends the user to Login if
	    // no user was ever loaded.
	    userMO = settingManager.getUserMO();
	} catch (Exception e1) {
	    e1.printStackTrace();
	}

	// The token is uploaded only when MyApplication reports no visible activity, and the flag is
	// set first, so later resumes skip the upload until activityPaused runs.
	if (!MyApplication.isActivityVisible()) {
	    MyApplication.activityResumed();

	    // The upload runs on its own thread so a network call never blocks the main thread; its
	    // failures are printed and otherwise ignored.
	    Thread uploadToken = new Thread() {
		public void run() {
		    try {
			JSONManager jsonManager = JSONManager.getInstance();
			jsonManager.uploadDeviceToken(context);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    };
	    uploadToken.start();
	}
	// A salutation of "NO", in any letter case, clears the stored "RalveTroUser" entry and sends the
	// user back to Login, closing this screen.
	if (userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")) {
	    // The null check short-circuits, so getSalutation is called only on a loaded user.
	    SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.remove("RalveTroUser");
	    editor.commit();
	    Intent mIntent = new Intent(this, Login.class);
	    startActivity(mIntent);
	    // Finishing removes this screen from the back stack, so Back from Login does not return to
	    // settings.
	    finish();
	}
    }

    /**
     * Only the in-memory userMO is stamped here; nothing in this method saves it.
     */
    @Override
    protected void onPause() {
	super.onPause();
	if (userMO != null)
		userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
	// Pairs with activityResumed in onResume, letting the next resume upload the token again.
	MyApplication.activityPaused();

    }

    /**
     * Order matters: crash reporting and the uncaught-exception handler first, then the preference
     * layout, then the error dialog, and only then the settings load whose failure needs that
     * dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	/*
	 * Bugsense integration for Crash Reports
	 * Setting default user in Crash
	 */
	BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	// userMO is set only in onResume, so "-" is recorded for the crash user until a user has been
	// loaded.
	if (userMO != null) {
	    BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
	} else {
	    BugSenseHandler.addCrashExtraData("USER", "-");
	}
	
	// Replaces the default handler for every thread in the process, including the save and upload
	// threads started here.
	Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
	context = this;
        // Must run before any findPreference call, which looks keys up in the hierarchy this
        // inflates.
        addPreferencesFromResource(R.xml.preferences);
        
        
        alertDialogError = new AlertDialog.Builder(this).create();
	alertDialogError.setTitle("Unexpected Error!");
	alertDialogError.setMessage("Please try again in a few seconds");
	// Every error shown through this dialog ends the screen, because OK both dismisses and
	// finishes.
	alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		alertDialogError.dismiss();
		finish();
	    }
	});
	
	
        // If getSettings throws, no listener below is bound and the widget fields stay null;
        // onStart then sees settingMO null and shows the error instead of filling the widgets.
        settingManager = SettingManager.getInstance();
        try {
            settingMO = settingManager.getSettings();
        } catch (Exception e1) {
            e1.printStackTrace();
            // Already on the main thread, so runOnUiThread runs the show immediately.
            runOnUiThread(new Runnable() {	        	
	        public void run() {
	            alertDialogError.show();
	        }
            });
            return;
        }
        
        // Every listener below follows the same pattern: show a progress dialog, update settingMO
        // and save on a new thread, dismiss on success, show alertDialogError on failure.
        showStatusBarNotificationsCheckBox = (CheckBoxPreference) findPreference("statusBarNotifications");
        showStatusBarNotificationsCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    
	    public boolean onPreferenceChange(Preference preference, Object object) {
		// Created on the main thread before the save starts, so the user cannot touch other
		// preferences while the save runs.
		dialog = ProgressDialog.show(Preferences.this, "", "Updating Settings. Please wait...", true);
	        final Thread SaveThread = new Thread() {
	        	public void run() {
	        	    try {
	        		// A CheckBoxPreference passes its new checked state as a Boolean, so the cast
	        		// holds for every checkbox listener.
	        		if ((Boolean) object) {
	        		    settingMO.setShowStatusBarNotifications(true);
	        		} else {
	        		    settingMO.setShowStatusBarNotifications(false);
	        		}
	        		// Saves the whole shared object, so values set earlier by other listeners are
	        		// written again with this one.
	        		settingManager.saveSettings(settingMO);	        		
	        		dialog.dismiss();
	        		
	    	        } catch (Exception e1) {
	    	            e1.printStackTrace();
	    	            runOnUiThread(new Runnable() {
	    	        	public void run() {
	    	        	    alertDialogError.show();
	    	        	}
	    	            });
	    	            return;
	    	        }
	            }
                };
                SaveThread.start();
                // Returning true lets the widget take the new value at once, before the background
                // save has finished or even if it fails.
                return true;
	    }
        });
        
        // Maps the checkbox straight onto the autoLogout flag; the timeout itself comes from the
        // autoLogoutTime field.
        autoLogoutCheckBox = (CheckBoxPreference) findPreference("autoLogout");
        autoLogoutCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    
	    public boolean onPreferenceChange(Preference preference, Object object) {
		dialog = ProgressDialog.show(Preferences.this, "", "Updating Settings. Please wait...", true);
	        final Thread SaveThread = new Thread() {
	        	public void run() {
	        	    try {
	        		if ((Boolean) object) {
	        		    settingMO.setAutoLogout(true);
	        		} else {
	        		    settingMO.setAutoLogout(false);
	        		}
	        		settingManager.saveSettings(settingMO);	        		
	        		dialog.dismiss();
	        		
	    	        } catch (Exception e1) {
	    	            e1.printStackTrace();
	    	            runOnUiThread(new Runnable() {
	    	        	public void run() {
	    	        	    alertDialogError.show();
	    	        	}
	    	            });
	    	            return;
	    	        }
	            }
                };
                SaveThread.start();
                return true;
	    }
        });
        
        // The autoRefresh checkbox is stored as the push-enabled flag, which onStart reads back
        // with isPushEnabled.
        autoRefreshCheckBox = (CheckBoxPreference) findPreference("autoRefresh");
        autoRefreshCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    
	    public boolean onPreferenceChange(Preference preference, Object object) {
		dialog = ProgressDialog.show(Preferences.this, "", "Updating Settings. Please wait...", true);
	        final Thread SaveThread = new Thread() {
	        	public void run() {
	        	    try {
	        		if ((Boolean) object) {
	        		    settingMO.setPushEnabled(true);
	        		} else {
	        		    settingMO.setPushEnabled(false);
	        		}
	        		settingManager.saveSettings(settingMO);	        		
	        		dialog.dismiss();
	    	        } catch (Exception e1) {
	    	            e1.printStackTrace();
	    	            runOnUiThread(new Runnable() {
	    	        	public void run() {
	    	        	    alertDialogError.show();
	    	        	}
	    	            });
	    	            return;
	    	        }
	            }
                };
                SaveThread.start();
                return true;
	    }
        });
        
        // Turns on automatic deletion; its limit comes from the autoDeleteTime field.
        autoDeleteCheckBox = (CheckBoxPreference) findPreference("autoDelete");
        autoDeleteCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    
	    public boolean onPreferenceChange(Preference preference, Object object) {
		dialog = ProgressDialog.show(Preferences.this, "", "Updating Settings. Please wait...", true);
	        final Thread SaveThread = new Thread() {
	        	public void run() {
	        	    try {
	        		if ((Boolean) object) {
	        		    settingMO.setAutoDelete(true);
	        		} else {
	        		    settingMO.setAutoDelete(false);
	        		}
	        		settingManager.saveSettings(settingMO);
	        		dialog.dismiss();
	    	        } catch (Exception e1) {
	    	            e1.printStackTrace();
	    	            runOnUiThread(new Runnable() {
	    	        	public void run() {
	    	        	    alertDialogError.show();
	    	        	}
	    	            });
	    	            return;
	    	        }
	            }
                };
                SaveThread.start();
                return true;
	    }
        });
        
        // Stores only the HTTPS flag; the server address and ports are kept in separate fields.
        useHTTPSCheckBox = (CheckBoxPreference) findPreference("useHTTPS");
        useHTTPSCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    
	    public boolean onPreferenceChange(Preference preference, Object object) {
		dialog = ProgressDialog.show(Preferences.this, "", "Updating Settings. Please wait...", true);
	        final Thread SaveThread = new Thread() {
	        	public void run() {
	        	    try {
	        		if ((Boolean) object) {
	        		    settingMO.setUseHTTPS(true);
	        		} else {
	        		    settingMO.setUseHTTPS(false);
	        		}
	        		settingManager.saveSettings(settingMO);	        		
	        		dialog.dismiss();
	       
	    	        } catch (Exception e1) {
	    	            e1.printStackTrace();
	    	            runOnUiThread(new Runnable() {
	    	        	public void run() {
	    	        	    alertDialogError.show();
	    	        	}
	    	            });
	    	            return;
	    	        }
	            }
                };
                SaveThread.start();
                return true;
	    }
        });
        
        // An EditTextPreference passes its new text as a String, which the save thread parses.
        autoLogoutTime = (EditTextPreference) findPreference("autoLogoutTime");
        autoLogoutTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    
	    public boolean onPreferenceChange(Preference preference, Object object) {
		dialog = ProgressDialog.show(Preferences.this, "", "Updating Settings. Please wait...", true);
	        final Thread SaveThread = new Thread() {
	        	public void run() {
	        	    try {
	        		String autoLogoutTimeValue = (String) object;
	        		// Float.parseFloat turns "15" into 15.0; text that is not a number, such as
	        		// "abc" or an empty entry, throws NumberFormatException and takes the
	        		// input-error branch.
	        		settingMO.setAutoLogoutTimeInterval(Float.parseFloat(autoLogoutTimeValue));
	        		settingManager.saveSettings(settingMO);	        		
	        		dialog.dismiss();
	    	        } catch (NumberFormatException e1) {
	    		    e1.printStackTrace();
	    		    runOnUiThread(new Runnable() {
	    			public void run() {
	    			    // Title and message are changed on the main thread just before showing,
	    			    // and they keep this text for any later error shown here.
	    			    alertDialogError.setTitle("Invalid Input Error!");
	    			    alertDialogError.setMessage("Please enter integers only as units for minutes. Input with decimals is not supported.");
	    			    alertDialogError.show();
	    			}
	    		    });
	    		    return;
	    		} catch (Exception e1) {
	    	            e1.printStackTrace();
	    	            runOnUiThread(new Runnable() {
	    	        	public void run() {
	    	        	    alertDialogError.show();
	    	        	}
	    	            });
	    	            return;
	    	        }
	            }
                };
                SaveThread.start();
                return true;
	    }
        });
        
        autoRefreshTime = (EditTextPreference) findPreference("autoRefreshTime");
        autoRefreshTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    
	    public boolean onPreferenceChange(Preference preference, Object object) {
		dialog = ProgressDialog.show(Preferences.this, "", "Updating Settings. Please wait...", true);
	        final Thread SaveThread = new Thread() {
	        	public void run() {
	        	    try {
	        		String autoRefreshTimeValue = (String) object;
	        		// Integer.parseInt accepts "10" as 10 but throws NumberFormatException for
	        		// "10.5" or "abc", so this field only takes whole numbers.
	        		settingMO.setTimeIntervalPushListener(Integer.parseInt(autoRefreshTimeValue));
	        		settingManager.saveSettings(settingMO);	        		
	        		dialog.dismiss();
	    	        } catch (NumberFormatException e1) {
	    		    e1.printStackTrace();
	    		    runOnUiThread(new Runnable() {
	    			public void run() {
	    			    alertDialogError.setTitle("Invalid Input Error!");
	    			    alertDialogError.setMessage("Please enter integers only as units for minutes. Input with decimals is not supported.");
	    		            alertDialogError.show();
	    		        }
	    		    });
	    		    return;
	    		} catch (Exception e1) {
	    	            e1.printStackTrace();
	    	            runOnUiThread(new Runnable() {
	    	        	public void run() {
	    	        	    alertDialogError.show();
	    	        	}
	    	            });
	    	            return;
	    	        }
	            }
                };
                SaveThread.start();
                return true;
	    }
        });
        
        autoDeleteTime = (EditTextPreference) findPreference("autoDeleteTime");
        autoDeleteTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    
	    public boolean onPreferenceChange(Preference preference, Object object) {
		dialog = ProgressDialog.show(Preferences.this, "", "Updating Settings. Please wait...", true);
	        final Thread SaveThread = new Thread() {
	        	public void run() {
	        	    try {
	        		String autoDeleteTimeValue = (String) object;
	        		// Parsed with Float.parseFloat like the auto-logout interval, so "48" is
	        		// stored as 48.0 and non-numeric text takes the input-error branch.
	        		settingMO.setMaxDaysStudiesStored(Float.parseFloat(autoDeleteTimeValue));
	        		settingManager.saveSettings(settingMO);	        		
	        		dialog.dismiss();
	    	        } catch (NumberFormatException e1) {
	    		    e1.printStackTrace();
	    		    runOnUiThread(new Runnable() {
	    			public void run() {
	    			    alertDialogError.setTitle("Invalid Input Error!");
	    			    alertDialogError.setMessage("Please enter integers only as units for hours. Input with decimals is not supported.");
	    		            alertDialogError.show();
	    		        }
	    		    });
	    		    return;
	    		} catch (Exception e1) {
	    	            e1.printStackTrace();
	    	            runOnUiThread(new Runnable() {
	    	        	public void run() {
	    	        	    alertDialogError.show();
	    	        	}
	    	            });
	    	            return;
	    	        }
	            }
                };
                SaveThread.start();
                return true;
	    }
        });
        
        // The port is stored as the raw text without parsing, so only a failing save reaches the
        // error dialog; there is no input-error branch.
        ralveTroServerPort = (EditTextPreference) findPreference("ralveTroServerPort");
        ralveTroServerPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    
	    public boolean onPreferenceChange(Preference preference, Object object) {
		dialog = ProgressDialog.show(Preferences.this, "", "Updating Settings. Please wait...", true);
	        final Thread SaveThread = new Thread() {
	        	public void run() {
	        	    try {
	        		String ralveTroServerPortValue = (String) object;
	        		settingMO.setServerPort(ralveTroServerPortValue);
	        		settingManager.saveSettings(settingMO);	        		
	        		dialog.dismiss();
	        		
	    	        } catch (Exception e1) {
	    	            e1.printStackTrace();
	    	            runOnUiThread(new Runnable() {
	    	        	public void run() {
	    	        	    alertDialogError.show();
	    	        	}
	    	            });
	    	            return;
	    	        }
	            }
                };
                SaveThread.start();
                return true;
	    }
        });
        
        // Stored unparsed like the server port and kept separate from it in settingMO.
        ralveTroSSPPort = (EditTextPreference) findPreference("ralveTroSSPPort");
        ralveTroSSPPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    
	    public boolean onPreferenceChange(Preference preference, Object object) {
		dialog = ProgressDialog.show(Preferences.this, "", "Updating Settings. Please wait...", true);
	        final Thread SaveThread = new Thread() {
	        	public void run() {
	        	    try {
	        		String ralveTroSSPPortValue = (String) object;
	        		settingMO.setSSPPort(ralveTroSSPPortValue);
	        		settingManager.saveSettings(settingMO);	        		
	        		dialog.dismiss();
	        		
	    	        } catch (Exception e1) {
	    	            e1.printStackTrace();
	    	            runOnUiThread(new Runnable() {
	    	        	public void run() {
	    	        	    alertDialogError.show();
	    	        	}
	    	            });
	    	            return;
	    	        }
	            }
                };
                SaveThread.start();
                return true;
	    }
        });
        
        // The server address is kept as entered text and sent straight to setServerIP.
        ralveTroServer = (EditTextPreference) findPreference("ralveTroServer");
        ralveTroServer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    
	    public boolean onPreferenceChange(Preference preference, Object object) {
		dialog = ProgressDialog.show(Preferences.this, "", "Updating Settings. Please wait...", true);
	        final Thread SaveThread = new Thread() {
	        	public void run() {
	        	    try {
	        		String ralveTroServerValue = (String) object;
	        		settingMO.setServerIP(ralveTroServerValue);
	        		settingManager.saveSettings(settingMO);	        		
	        		dialog.dismiss();
	        		
	    	        } catch (Exception e1) {
	    	            e1.printStackTrace();
	    	            runOnUiThread(new Runnable() {
	    	        	public void run() {
	    	        	    alertDialogError.show();
	    	        	}
	    	            });
	    	            return;
	    	        }
	            }
                };
                SaveThread.start();
                return true;
	    }
        });
        
        // Disabled so the field only displays its value and its edit dialog cannot be opened.
        version = (EditTextPreference) findPreference("version");
        version.setEnabled(false);
    }
    
    
    /**
     * Runs after onCreate and again whenever the screen returns from being hidden, refilling the
     * widgets from the in-memory settingMO so earlier edits show up.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        // settingMO is null only when getSettings failed in onCreate; the widget fields are then
        // also null, so returning here avoids using them.
        if (settingMO == null) {
            runOnUiThread(new Runnable() {	        	
	        public void run() {
	            alertDialogError.show();
	        }
            });
            return;
        } else {
            autoLogoutCheckBox.setChecked(settingMO.isAutoLogout());
            autoRefreshCheckBox.setChecked(settingMO.isPushEnabled());
            autoDeleteCheckBox.setChecked(settingMO.isAutoDelete());
            useHTTPSCheckBox.setChecked(settingMO.isUseHTTPS());
            
            // Concatenating with an empty string turns the numeric getter results into the text
            // the edit fields hold.
            autoLogoutTime.setText(settingMO.getAutoLogoutTimeInterval() + "");
            autoRefreshTime.setText(settingMO.getTimeIntervalPushListener() + "");
            autoDeleteTime.setText(settingMO.getMaxDaysStudiesStored() + "");
            
	    // Address and ports are already strings in settingMO and are copied unchanged.
	    ralveTroServer.setText(settingMO.getServerIP());
	    ralveTroServerPort.setText(settingMO.getServerPort());
	    ralveTroSSPPort.setText(settingMO.getSSPPort());
        }
    }    
}
