package com.quameto.app.notecasedocspc;

import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ChangePassword extends JFrame {

	private static final long serialVersionUID = 1L;

	public JFrame frameCp;

	private JPanel contentPane;
	private JPasswordField pwdNewPassword;
	private JPasswordField pwdRepeatNewPassword;
	private JButton btnCancel;
	private JButton btnConfirm;

	private static ChangePassword cp;
	private static LoginMain lgm;
	private static FrontEndController fec;
	private static TimerControl tc;

	// Some menu elements
	private final Action actionCancelButton = new CancelButton();
	private final Action actionConfirmButton = new ConfirmButton();
	private final Action actionNewPasswordField = new NewPasswordField();
	private final Action actionRepeatNewPasswordField = new RepeatNewPasswordField();

	/**
	 * Create the JFrame.
	 */
	public ChangePassword() {
		fec = FrontEndController.getInstance();
		tc = TimerControl.getInstance();
		lgm = LoginMain.getInstance();
		// cp always refers to the most recently created ChangePassword. It is used as the parent
		// of the dialogs.
		cp = this;

		this.initialize();

	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {

		this.frameCp = new JFrame();
		this.frameCp.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				tc.setTimeToHide(tc.getPrefTimeToHide());
			}
		});
		this.frameCp.setTitle("URSafe NoteCase - PC");
		this.frameCp.setIconImage(Toolkit.getDefaultToolkit().getImage(
				ChangePassword.class.getResource("/resources/notecase_128x128.png")));

		// Let Enter activate the focused button
        UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

		this.frameCp.setResizable(false);
		// Closing this window from its title bar ends the whole application. Only Cancel or
		// Confirm return to ManageDocuments.
		this.frameCp.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.frameCp.setBounds(100, 100, 390, 285);
		this.contentPane = new JPanel();
		this.contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.frameCp.setContentPane(this.contentPane);
		// With a null layout, every child is placed by absolute bounds sized for the fixed 390x285
		// frame. Resizing is disabled for that reason.
		this.contentPane.setLayout(null);

		JLabel lblNoteCaseIcon = new JLabel("");
		lblNoteCaseIcon.setIcon(new ImageIcon(ChangePassword.class.getResource("/resources/notecase_48x48.png")));
		lblNoteCaseIcon.setBounds(10, 0, 48, 48);
		contentPane.add(lblNoteCaseIcon);

		JLabel lblHdrNewPassword = new JLabel("Change Password");
		lblHdrNewPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHdrNewPassword.setFont(new Font("Verdana", Font.BOLD, 22));
		lblHdrNewPassword.setBounds(68, 26, 306, 27);
		contentPane.add(lblHdrNewPassword);

		JSeparator separator = new JSeparator();
		separator.setBounds(0, 59, 384, 2);
		contentPane.add(separator);

		JLabel lblNewPassword = new JLabel("New Password");
		lblNewPassword.setForeground(Color.DARK_GRAY);
		lblNewPassword.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblNewPassword.setBounds(10, 72, 277, 14);
		contentPane.add(lblNewPassword);

		pwdNewPassword = new JPasswordField();
		pwdNewPassword.setFont(new Font("Verdana", Font.PLAIN, 11));
		pwdNewPassword.setToolTipText("Enter New Password");
		pwdNewPassword.setAction(actionNewPasswordField);
		pwdNewPassword.setBounds(10, 91, 364, 22);
		contentPane.add(pwdNewPassword);

		JLabel lblRepeatNewPassword = new JLabel("Repeat New Password");
		lblRepeatNewPassword.setForeground(Color.DARK_GRAY);
		lblRepeatNewPassword.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblRepeatNewPassword.setBounds(10, 124, 277, 14);
		contentPane.add(lblRepeatNewPassword);

		pwdRepeatNewPassword = new JPasswordField();
		pwdRepeatNewPassword.setFont(new Font("Verdana", Font.PLAIN, 11));
		pwdRepeatNewPassword.setToolTipText("Repeat New Password");
		pwdRepeatNewPassword.setAction(actionRepeatNewPasswordField);
		pwdRepeatNewPassword.setBounds(10, 143, 364, 22);
		contentPane.add(pwdRepeatNewPassword);

		btnConfirm = new JButton("Confirm");
		btnConfirm.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnConfirm.setAction(actionConfirmButton);
		btnConfirm.setToolTipText("Confirm New Password");
		btnConfirm.setBounds(10, 176, 146, 23);
		contentPane.add(btnConfirm);

		JSeparator separator_1 = new JSeparator();
		separator_1.setBounds(0, 210, 384, 2);
		contentPane.add(separator_1);

		JLabel lblQuameto = new JLabel("© 2011-2013 - Example Works Ltd");
		lblQuameto.setFont(new Font("Verdana", Font.PLAIN, 9));
		lblQuameto.setBounds(10, 223, 271, 11);
		contentPane.add(lblQuameto);

		JLabel lblVersion = new JLabel("");
		lblVersion.setFont(new Font("Verdana", Font.PLAIN, 9));
		lblVersion.setBounds(10, 237, 271, 11);
		contentPane.add(lblVersion);
		lblVersion.setText("Version: " + GlobalConstants.programVersion);

		btnCancel = new JButton("Cancel");
		btnCancel.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnCancel.setAction(actionCancelButton);
		btnCancel.setToolTipText("Ignore any changes");
		btnCancel.setBounds(291, 223, 83, 23);
		contentPane.add(btnCancel);

	}

	// Subclass(es) of AbstractAction
	private class NewPasswordField extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public NewPasswordField() {
			putValue(this.NAME, "New Password");
			putValue(this.SHORT_DESCRIPTION, "Enter new password");
		}

		public void actionPerformed(ActionEvent e) {
			// Enter in the first field moves focus to the repeat field. Enter there moves focus to
			// Confirm, and with defaultButtonFollowsFocus a further Enter confirms.
			pwdRepeatNewPassword.requestFocusInWindow();
		}
	}

	// Subclass(es) of AbstractAction
	private class RepeatNewPasswordField extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public RepeatNewPasswordField() {
			putValue(this.NAME, "Repeat New Password");
			putValue(this.SHORT_DESCRIPTION, "Enter again the new password");
		}

		public void actionPerformed(ActionEvent e) {
			btnConfirm.requestFocusInWindow();
		}
	}

	// Subclass(es) of AbstractAction
	private class CancelButton extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CancelButton() {
			putValue(this.NAME, "Cancel");
			putValue(this.SHORT_DESCRIPTION, "Ignore any changes");
		}

		public void actionPerformed(ActionEvent e) {
			// ManageDocuments is shown before this window is disposed, so a visible window always
			// remains.
			fec.showManageDocuments();
			fec.hideDisposeChangePassword();
		}
	}

	// Subclass(es) of AbstractAction
	private class ConfirmButton extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfirmButton() {
			putValue(this.NAME, "Confirm");
			putValue(this.SHORT_DESCRIPTION, "Confirm New Password");
		}

		/**
		 * The checks run in order: the two entries must match, then differ from the current
		 * password, then be 8 to 24 characters inclusive. For example, 7 characters is rejected
		 * and 24 is accepted. Length counts chars, not only letters or digits.
		 */
		public void actionPerformed(ActionEvent e) {
			if (!String.valueOf(pwdNewPassword.getPassword()).equals(
					String.valueOf(pwdRepeatNewPassword.getPassword()))) {
				pwdNewPassword.requestFocusInWindow();
				JOptionPane.showMessageDialog(cp,
						"Password and confirmation are different.",
						"New Password Error",
						JOptionPane.ERROR_MESSAGE);
			} else if (lgm.pwdSave.equals(String.valueOf(pwdNewPassword.getPassword()))) {
				btnCancel.requestFocusInWindow();
				JOptionPane.showMessageDialog(cp,
						"Password is the same as current password!\n It will not be changed.",
						"New Password Error",
						JOptionPane.ERROR_MESSAGE);
			} else if (String.valueOf(pwdNewPassword.getPassword()).length()<8 || String.valueOf(pwdNewPassword.getPassword()).length()>24) {
				pwdNewPassword.requestFocusInWindow();
				JOptionPane.showMessageDialog(cp,
						"Must have between 8 and 24 letters or digits.\nLarger passwords are more secure.",
						"New Password Error",
						JOptionPane.ERROR_MESSAGE);
			} else { // All good then
				NoteCaseDocsBO bo = NoteCaseDocsBO.getInstance();
				// The new key is handed to the business object before re-encryption starts.
				bo.setKey(String.valueOf(pwdNewPassword.getPassword()));
				// reEncryptAll runs synchronously on the event thread, so the window is
				// unresponsive until it returns. The wait cursor signals this.
				frameCp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				boolean result = bo.reEncryptAll();
				frameCp.setCursor(Cursor.getDefaultCursor());
				if (result) {
					// pwdSave changes only when reEncryptAll reports success. After a failure,
					// later "same as current" checks still compare against the old password.
					lgm.pwdSave = String.valueOf(pwdNewPassword.getPassword());
					JOptionPane.showMessageDialog(cp,
							"Password has been changed.",
							"New Password Confirmation",
							JOptionPane.INFORMATION_MESSAGE);
				} else { // Error in BO - show warning
					JOptionPane.showMessageDialog(cp,
							"Database error while changing password.",
							"New Password Error",
							JOptionPane.ERROR_MESSAGE);
				}
				
				// Either way, return to ManageDocuments
				fec.showManageDocuments();
				// hideDisposeChangePassword clears the controller's reference, so the next
				// showChangePassword starts with empty fields.
				fec.hideDisposeChangePassword();
			}
		}
	}

}
