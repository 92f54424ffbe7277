package com.quameto.app.notecasedocspc;

import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.Timer;

/**
 * TimerControl class.
 */
public class TimerControl {

	private Timer timer;
	private int timeToHide = GlobalConstants.defaultTimeToHide;
	private int prefTimeToHide;
	private static Preferences prefs;
	private static FrontEndController fec;
	private static TimerControl tm;

	/**
	 * Constructor of TimerControl class.
	 */
	public TimerControl() {

		// getInstance returns the most recently constructed TimerControl, or null before any is
		// built.
		tm = this;
		
		fec = FrontEndController.getInstance();
		
		// Second counter to control the back to LoginMain time out
		ActionListener secondCounter = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// If counter reaches 0, all open windows are disposed
				// and LoginMain is shown again
				// (not while the license is invalid: the License Manager stays)
				if (timeToHide <= 0 && LoginMain.retCheckLicense == 0) {
					fec.disposeLiveFrames();
					fec.showLoginMain();
				}
				// Count continues to go down
				timeToHide--;
			}
		};
		// Fires every 1000 ms on the Swing event thread, so timeToHide counts seconds.
		timer = new Timer(1000, secondCounter);
	}

	/**
	 * Method: startTimer
	 */
	public void startTimer() {

		// Get TimeToHide time Preference
		prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		// time_to_hide is read on each start, so a changed preference takes effect at the next
		// refreshTimer.
		prefTimeToHide = prefs.getInt("time_to_hide", GlobalConstants.defaultTimeToHide);
		
		// Set current TimeToHide as Preference saved
		timeToHide = prefTimeToHide;

		// Start the Timer
		timer.start();
	}

	/**
	 * Method: stopTimer
	 */
	public void stopTimer() {
		timer.stop();
	}

	/**
	 * Method: refreshTimer
	 */
	public void refreshTimer() {

		// Stop the Timer
		stopTimer();
		// Start the Timer
		startTimer();
	}

	/**
	 * Method: getTimeToHide
	 */
	public int getTimeToHide() {
		return timeToHide;
	}

	/**
	 * Method: setTimeToHide
	 */
	public void setTimeToHide(int timeToHide) {
		// Changes only the running count; the next startTimer overwrites it with the preference.
		this.timeToHide = timeToHide;
	}

	/**
	 * Method: getPrefTimeToHide
	 */
	public int getPrefTimeToHide() {
		return prefTimeToHide;
	}

	/**
	 * Method: setPrefTimeToHide
	 */
	public void setPrefTimeToHide(int prefTimeToHide) {
		this.prefTimeToHide = prefTimeToHide;
	}
	
	/**
	 * Method: getInstance
	 * 
	 * @return TimerControl
	 */
	public static TimerControl getInstance() {
		return tm;
	}
}
