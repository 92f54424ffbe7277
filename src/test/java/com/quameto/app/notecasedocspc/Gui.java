package com.quameto.app.notecasedocspc;

import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.model.Elemento;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Ajudante dos testes de janela (sob Xvfb): acha janelas e componentes, clica e responde os diálogos modais.
 */
final class Gui {

	/**
	 * Polls up to 1000 times, 20 ms apart, about 20 s in all. It is done on any result that is
	 * neither null nor Boolean.FALSE, so both boolean and object conditions work; on timeout the
	 * test fails.
	 */
	static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		return fail("timeout waiting");
	}

	/** A janela visível com este título. */
	static Window window(String title) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Only Frames and Dialogs carry a title; other windows get null and never match.
				String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
				if (w.isShowing() && title.equals(t)) {
					return w;
				}
			}
			return null;
		});
	}

	/**
	 * Depth-first with the root checked first. Returns the first match, or null when there is
	 * none.
	 */
	static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) {
				T found = find(c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static AbstractButton button(Component root, String text) {
		AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()));
		assertTrue(b != null, "button " + text);
		return b;
	}

	/** Clica sem esperar: o clique pode abrir um diálogo modal. */
	static void click(Component root, String text) {
		AbstractButton b = button(root, text);
		// invokeLater keeps the test thread free while a modal dialog runs its own loop on the
		// EDT.
		SwingUtilities.invokeLater(b::doClick);
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Espera o diálogo, devolve a mensagem e aperta o botão. */
	static String answer(String title, String buttonText) throws Exception {
		Window dialog = window(title);
		// The first JOptionPane inside the dialog; the message is read before the button is
		// pressed.
		JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
		String message = String.valueOf(pane.getMessage());
		click(dialog, buttonText);
		// Waiting for the close keeps the next window lookup from finding this dialog again.
		waitFor(() -> !dialog.isShowing());
		return message;
	}

	/** A janela visível que tem o botão (Login, License Manager, About e Search Results têm o mesmo título). */
	static Window windowWith(String buttonText) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && find(w, AbstractButton.class, b -> buttonText.equals(b.getText())) != null) {
					return w;
				}
			}
			return null;
		});
	}

	/**
	 * Inicia o programa como o usuário (LoginMain.main), vê o código 22 e o License Manager, e entra por trás
	 * da licença como faria um programa licenciado: fecha o License Manager, licença 0, mostra o Login.
	 */
	static LoginMain startBehindLicence() throws Exception {
		LoginMain.main(new String[0]);
		// The shipped evaluation licence fails with code 22, and the error comes before the
		// License Manager.
		assertTrue(answer("License Error", "OK").contains("Code=22"));
		click(windowWith("Buy License"), "Close");
		// Zero makes later licence checks pass, so the Login window and the auto-lock behave as
		// when licensed.
		LoginMain.retCheckLicense = 0;
		onEdt(() -> FrontEndController.getInstance().showLoginMain());
		return waitFor(() -> LoginMain.getInstance().frameLgm.isShowing() ? LoginMain.getInstance() : null);
	}

	/** Open NoteCase num banco novo: responde "New Database !", Open NoteCase de novo e chega ao Manage Documents. */
	static ManageDocuments openManageDocuments(LoginMain lgm, String password) throws Exception {
		onEdt(() -> lgm.pwdField.setText(password));
		click(lgm.frameLgm, "Open NoteCase");
		// On an empty folder the first Open NoteCase only creates the database; the second press
		// opens it.
		answer("New Database !", "OK");
		click(lgm.frameLgm, "Open NoteCase");
		return waitFor(() -> {
			ManageDocuments md = FrontEndController.getInstance().getManageDocumentsInstance();
			return md != null && md.isShowing() ? md : null;
		});
	}

	/** Um campo privado de uma janela (os campos de texto, a árvore...). */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			// Private fields need setAccessible. A reflection failure becomes an AssertionError,
			// so the test fails.
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Seleciona o nó da árvore de Manage Documents pelo texto, como o clique do usuário; nenhum se não houver. */
	static void select(ManageDocuments md, String node) throws Exception {
		onEdt(() -> {
			JTree tree = field(md, "tree"); // no EDT: a gravação em curso ainda pode trocar a árvore
			tree.clearSelection();
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
				// getRowCount grows as rows expand, so the loop also reaches nested nodes. If
				// several nodes match, the last one stays selected.
				if (tree.getPathForRow(row).getLastPathComponent().toString().equals(node)) {
					tree.setSelectionRow(row);
				}
			}
		});
	}

	/** Sem banco nem preferências do programa (a marca da licença fica); auto-lock em 600 s. */
	static void freshState() throws Exception {
		// Removes the program's data folder under user.home and its preference node.
		deleteTree(new File(System.getProperty("user.home"), "Quameto"));
		Preferences.userRoot().node(GlobalConstants.packageName).removeNode();
		// 600 s keeps the auto-lock from firing mid-test. Tests that need it put a shorter value
		// after this.
		Preferences.userRoot().node(GlobalConstants.packageName).putInt(GlobalConstants.TIME_TO_HIDE, 600);
	}

	/** Estado novo e um cofre novo aberto com a senha, como o primeiro Open NoteCase (sem janelas). */
	static NoteCaseDocsBO newVault(String key) throws Exception {
		NoteCaseDocsBO bo = NoteCaseDocsBO.getInstance();
		// Closes any vault left open by an earlier test before its files are deleted.
		bo.closeVault();
		freshState();
		bo.setKey(key);
		// On an empty folder the first open creates the database and returns false. The key is set
		// again before the real open.
		assertFalse(bo.openVault());
		assertTrue(bo.isNewDatabase());
		bo.setKey(key);
		assertTrue(bo.openVault());
		return bo;
	}

	/** Grava um documento novo no cofre aberto. */
	static Elemento addDocument(String category, String name) {
		Elemento e = new Elemento();
		e.setDocumentCategory(category);
		e.setDocumentName(name);
		e.setDocumentDetails("details of " + name);
		e.setDocumentSecret("secret");
		e.setDocumentNotes("");
		assertTrue(NoteCaseDocsBO.getInstance().addElement(e));
		return e;
	}

	static void deleteTree(File f) {
		// listFiles is null for plain and missing files, which ends the recursion. Children go
		// first, so each folder is empty when it is deleted.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
