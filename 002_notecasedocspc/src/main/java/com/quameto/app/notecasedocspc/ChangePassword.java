package com.quameto.app.notecasedocspc;

import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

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

	public static ChangePassword frameChangePassword = new ChangePassword();
	
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JPasswordField pwdNewPassword;
	private JPasswordField pwdRepeatNewPassword;
	private JButton btnCancel;
	private JButton btnConfirm;
	private final Action actionCancelButton = new CancelButton();
	private final Action actionConfirmButton = new ConfirmButton();
	private final Action actionNewPasswordField = new NewPasswordField();
	private final Action actionRepeatNewPasswordField = new RepeatNewPasswordField();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frameChangePassword = new ChangePassword();
					frameChangePassword.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public ChangePassword() {
		setTitle("URSafe NoteCase - PC");
		setIconImage(Toolkit.getDefaultToolkit().getImage(ChangePassword.class.getResource("/resources/notecase_128x128.png")));
		UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);		
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 390, 285);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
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
		
		JLabel lblQuameto = new JLabel("Copyright 2011 © - Sample Vendor");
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
	private class NewPasswordField extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public NewPasswordField() {
			putValue(NAME, "New Password");
			putValue(SHORT_DESCRIPTION, "Enter new password");
		}
		public void actionPerformed(ActionEvent e) {
			pwdRepeatNewPassword.requestFocusInWindow();
		}
	}
	private class RepeatNewPasswordField extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public RepeatNewPasswordField() {
			putValue(NAME, "Repeat New Password");
			putValue(SHORT_DESCRIPTION, "Enter again the new password");
		}
		public void actionPerformed(ActionEvent e) {
			btnConfirm.requestFocusInWindow();
		}
	}
	private class CancelButton extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public CancelButton() {
			putValue(NAME, "Cancel");
			putValue(SHORT_DESCRIPTION, "Ignore any changes");
		}
		public void actionPerformed(ActionEvent e) {
			ChangePassword.frameChangePassword.setVisible(false);
			ManageDocuments.frameManageDocuments.timer.start();
			ManageDocuments.frameManageDocuments.setVisible(true);
		}
	}
	private class ConfirmButton extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public ConfirmButton() {
			putValue(NAME, "Confirm");
			putValue(SHORT_DESCRIPTION, "Confirm New Password");
		}
		public void actionPerformed(ActionEvent e) {
			if (!pwdNewPassword.getText().equals(pwdRepeatNewPassword.getText())) {
				pwdNewPassword.requestFocusInWindow();
				JOptionPane.showMessageDialog(ChangePassword.frameChangePassword, 
						"Password and confirmation are different.", 
						"New Password Error", JOptionPane.ERROR_MESSAGE);
			} else {
				if (NoteCaseDocsPcMain.window.pwdSave.equals(pwdNewPassword.getText())) {
					btnCancel.requestFocusInWindow();
					JOptionPane.showMessageDialog(ChangePassword.frameChangePassword, 
							"Password is the same as current password!\n It will not be changed.", 
							"New Password Error", 
							JOptionPane.ERROR_MESSAGE);					
				} else {
					if ((pwdNewPassword.getText().length() < 8) ||
							(pwdNewPassword.getText().length() > 24)) {
						pwdNewPassword.requestFocusInWindow();
						JOptionPane.showMessageDialog(ChangePassword.frameChangePassword, 
								"Must have between 8 and 24 letters or digits.\nLarger passwords are more secure.", 
								"New Password Error", 
								JOptionPane.ERROR_MESSAGE);
					} else {
						NoteCaseDocsBO bo = NoteCaseDocsBO.getInstance();
						bo.setKey(pwdNewPassword.getText());
						boolean result = bo.reEncryptAll();
						if (result) {
							NoteCaseDocsPcMain.window.pwdSave = pwdNewPassword.getText();
							JOptionPane.showMessageDialog(ChangePassword.frameChangePassword,
									"Password has been changed.",
									"New Password Confirmation",
									JOptionPane.INFORMATION_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(ChangePassword.frameChangePassword,
									"Database error while changing password.",
									"New Password Error",
									JOptionPane.ERROR_MESSAGE);							
						}
						ChangePassword.frameChangePassword.setVisible(false);
						ManageDocuments.frameManageDocuments.timer.start();
						ManageDocuments.frameManageDocuments.setVisible(true);
					}
				}
			}
		}
	}
}
