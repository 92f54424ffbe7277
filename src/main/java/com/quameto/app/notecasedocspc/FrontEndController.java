package com.quameto.app.notecasedocspc;

import com.quameto.app.notecasedocspc.util.OSValidator;

/**
 * Owns at most one instance of each window. Show methods create the window on first use and center
 * it. hideDispose methods dispose it and clear the reference so the next show builds a new one.
 * hide-only methods keep the instance for reuse.
 */
public class FrontEndController {

	private static FrontEndController _instance;

	private static About aboutInstance = null;
	private static ChangePassword cpInstance = null;
	private static LicenseManager lmInstance = null;
	private static ManageDocuments mdInstance = null;
	private static ManagePreferences mpInstance = null;
	private static LoginMain lgmInstance = null;
	private static PhotoManagement pmInstance = null;
	private static SearchResults srInstance = null;

	protected FrontEndController() { }

	public static synchronized FrontEndController getInstance()
    {
		// synchronized, so concurrent first calls cannot create two controllers.
		if (_instance == null)
			_instance = new FrontEndController();

		return _instance;
    }

	public About showAbout(){
		if(aboutInstance == null)
			aboutInstance = new About();
		aboutInstance.frameAbout.setLocationRelativeTo(null); // Center in screen
		aboutInstance.frameAbout.setVisible(true);
		return aboutInstance;
	}

	public void hideDisposeAbout(){
		// Precondition: an About window exists. With none open, this throws NullPointerException.
		// The other hideDispose and hide methods have the same rule.
		this.aboutInstance.frameAbout.setVisible(false);
		this.aboutInstance.frameAbout.dispose();
		this.aboutInstance = null;
	}

	public ChangePassword showChangePassword(){
		if(cpInstance == null)
			cpInstance = new ChangePassword();
		cpInstance.frameCp.setLocationRelativeTo(null); // Center in screen
		cpInstance.frameCp.setVisible(true);
		return cpInstance;
	}

	public void hideDisposeChangePassword(){
		this.cpInstance.frameCp.setVisible(false);
		this.cpInstance.frameCp.dispose();
		this.cpInstance = null;
	}

	/**
	 * caller is only used when the window is first created. If a LicenseManager already exists, a
	 * different caller is ignored. The same applies to showPhotoManagement.
	 */
	public LicenseManager showLicenseManager(String caller){
		if(lmInstance == null)
			lmInstance = new LicenseManager(caller);
		lmInstance.frameLm.setLocationRelativeTo(null); // Center of screen
		lmInstance.frameLm.setVisible(true);
		return lmInstance;
	}

	public void hideDisposeLicenseManager(){
		this.lmInstance.frameLm.setVisible(false);
		this.lmInstance.frameLm.dispose();
		this.lmInstance = null;
	}

	public ManageDocuments showManageDocuments(){
		if(mdInstance == null)
			// Only instantiate once for entire run-time period of the app
			mdInstance = new ManageDocuments();
		mdInstance.setLocationRelativeTo(null); // Center of screen
		mdInstance.setVisible(true);
		if (OSValidator.isMac()) {
			// Force repaint & layout on OS X
			mdInstance.repaint();
			mdInstance.validate();
		}
		return mdInstance;
	}

	public void hideManageDocuments(){
		this.mdInstance.setVisible(false);
	}

	public ManageDocuments getManageDocumentsInstance(){
		return mdInstance;
	}

	public ManagePreferences showManagePreferences(){
		if(mpInstance == null)
			mpInstance = new ManagePreferences();
		mpInstance.setLocationRelativeTo(null); // Center in screen
		mpInstance.setVisible(true);
		return mpInstance;
	}

	public void hideDisposeManagePreferences(){
		this.mpInstance.setVisible(false);
		this.mpInstance.dispose();
		this.mpInstance = null;
	}

	public LoginMain showLoginMain(){
		if(lgmInstance == null)
			// Only instantiate once for entire run-time period of the app
			lgmInstance = LoginMain.getInstance();
		lgmInstance.frameLgm.setLocationRelativeTo(null); // Center in screen
		lgmInstance.frameLgm.setVisible(true);
		if (OSValidator.isMac()) {
			// Force repaint & layout on OS X
			lgmInstance.frameLgm.repaint();
			lgmInstance.frameLgm.validate();
		}
		return lgmInstance;
	}

	public void hideLoginMain(){
		this.lgmInstance.frameLgm.setVisible(false);
	}

	public PhotoManagement showPhotoManagement(String caller, String currUUID){
		if(pmInstance == null)
			pmInstance = new PhotoManagement(caller, currUUID);
		pmInstance.setLocationRelativeTo(null); // Center in screen
		pmInstance.setVisible(true);
		return pmInstance;
	}

	public void hidePhotoManagement(){
		this.pmInstance.setVisible(false);
	}

	public void hideDisposePhotoManagement(){
		this.pmInstance.setVisible(false);
		this.pmInstance.dispose();
		this.pmInstance = null;
	}

	public SearchResults showSearchResults(){
		if(srInstance == null)
			srInstance = new SearchResults();
		srInstance.setLocationRelativeTo(null); // Center in screen
		srInstance.setVisible(true);
		return srInstance;
	}

	public void hideSearchResults(){
		this.srInstance.setVisible(false);
	}

	public void hideDisposeSearchResults(){
		this.srInstance.setVisible(false);
		this.srInstance.dispose();
		this.srInstance = null;
	}

	/**
	 * Every optional window is disposed, but ManageDocuments is only hidden and LoginMain is left
	 * untouched, so both instances survive.
	 */
	public void disposeLiveFrames(){
		if(aboutInstance != null)
			this.hideDisposeAbout();
		if(cpInstance != null)
			this.hideDisposeChangePassword();
		if(lmInstance != null)
			this.hideDisposeLicenseManager();
		if(mpInstance != null)
			this.hideDisposeManagePreferences();
		if(pmInstance != null)
			this.hideDisposePhotoManagement();
		if(srInstance != null)
			this.hideDisposeSearchResults();
		if(mdInstance != null)
			this.hideManageDocuments();
	}

}
