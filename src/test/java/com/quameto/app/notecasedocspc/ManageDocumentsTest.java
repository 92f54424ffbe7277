package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.model.Elemento;

import java.awt.Window;

import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * Login (janela de Login), documentos e busca pela janela Manage Documents, como o usuário.
 */
class ManageDocumentsTest {
	private ManageDocuments md;

	/**
	 * Run on the EDT and waited for, so the text is in place before the next click.
	 */
	private void type(String fieldName, String text) throws Exception {
		JTextComponent c = (JTextComponent) Gui.field(md, fieldName);
		Gui.onEdt(() -> c.setText(text));
	}

	/**
	 * Expands all rows before reading them; the result is each node name followed by a space, for
	 * example "Bank Card ".
	 */
	private String treeText() throws Exception {
		StringBuilder sb = new StringBuilder();
		Gui.onEdt(() -> {
			JTree tree = Gui.field(md, "tree");
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
			}
			for (int row = 0; row < tree.getRowCount(); row++) {
				TreePath p = tree.getPathForRow(row);
				sb.append(p.getLastPathComponent()).append(' ');
			}
		});
		return sb.toString();
	}

	private void save(String category, String name, String details, String expectedStatus) throws Exception {
		type("txfDocumentCategory", category);
		type("txfDocumentName", name);
		type("txaDocumentDetails", details);
		Gui.click(md, "Save");
		Gui.waitFor(() -> md.lblStatusBar.getText().contains(expectedStatus));
		Gui.onEdt(() -> { }); // a ação do Save termina (a mensagem vem antes de a árvore ser refeita)
	}

	private void delete(String name) throws Exception {
		Gui.select(md, name);
		Gui.click(md, "Delete");
		Gui.answer("Confirm Delete record", "Yes");
		// An empty currUUID marks the delete as done.
		Gui.waitFor(() -> md.currUUID.isEmpty());
		Gui.onEdt(() -> { });
	}

	@Test
	void loginThenAddUpdateSearchAndDeleteDocuments() throws Exception {
		Gui.freshState();
		LoginMain lgm = Gui.startBehindLicence();
		Gui.onEdt(() -> lgm.pwdField.setText("short"));
		Gui.click(lgm.frameLgm, "Open NoteCase");
		// "short" has 5 characters, below the 8 to 24 range.
		assertTrue(Gui.answer("Password Error", "OK").contains("between 8 and 24"));
		Gui.onEdt(() -> lgm.pwdField.setText("vault-password"));
		Gui.click(lgm.frameLgm, "Open NoteCase");
		assertTrue(Gui.answer("New Database !", "OK").contains("New Database created"));
		Gui.click(lgm.frameLgm, "Open NoteCase");
		md = Gui.waitFor(() -> FrontEndController.getInstance().getManageDocumentsInstance());
		Gui.waitFor(md::isShowing);

		// documentos: categoria obrigatória, inclusão, nome repetido recusado, alteração
		Gui.click(md, "Save");
		assertTrue(Gui.answer("Document Category", "OK").contains("Mandatory"));
		save("Bank", "Card", "pin 1234", "'Bank >>> Card' has been Inserted");
		// With a category node selected, Save inserts a new document instead of updating one.
		Gui.select(md, "Bank");
		save("Home", "Alarm", "code 9876", "'Home >>> Alarm' has been Inserted");
		Gui.select(md, "Bank");
		// Lowercase "card" still collides with "Card", so the name check ignores case.
		type("txfDocumentName", "card");
		Gui.click(md, "Save");
		assertTrue(Gui.answer("Document Name", "OK").contains("already exists"));
		Gui.select(md, "Card");
		save("Bank", "Card", "pin 4321", "'Bank >>> Card' has been Updated");
		type("txfDocumentName", "alarm");
		Gui.click(md, "Save");
		assertTrue(Gui.answer("Document Name", "OK").contains("already exists"));

		// busca em qualquer campo; OK volta ao documento na árvore
		type("txfSearch", "9876");
		Gui.click(md, "Go");
		// Manage Documents hides while the results show, and the results window shares its title
		// with others, so it is looked up by class.
		Window sr = Gui.waitFor(() -> FrontEndController.getInstance().getManageDocumentsInstance().isShowing() ? null
				: Gui.find(Gui.window("URSafe NoteCase - PC"), SearchResults.class, w -> true));
		assertEquals("Alarm", ((JTextComponent) Gui.field(sr, "txfDocumentName")).getText());
		Gui.click(sr, "Ok");
		Gui.waitFor(md::isShowing);
		assertEquals("Alarm", ((JTextComponent) Gui.field(md, "txfDocumentName")).getText());

		// apagar o último documento da categoria esvazia o painel; Save não o traz de volta
		Gui.click(md, "Delete");
		assertTrue(Gui.answer("Confirm Delete record", "Yes").contains("Home >>> Alarm"));
		Gui.waitFor(() -> md.lblStatusBar.getText().contains("has been Deleted"));
		Gui.onEdt(() -> { });
		// Deleting clears the current document.
		assertEquals("", md.currUUID);
		Gui.click(md, "Save");
		Gui.answer("Document Category", "OK");
		// Only Bank > Card is left.
		assertEquals("Bank Card ", treeText());

		// a busca não acha o apagado
		type("txfSearch", "9876");
		Gui.click(md, "Go");
		Gui.waitFor(() -> md.lblStatusBar.getText().contains("Not found any document containing the string: '9876'"));

		// um documento novo com o nome de um apagado mostra o novo
		save("Bank", "Alarm", "code 1111", "'Bank >>> Alarm' has been Inserted");
		// The details shown are the new document's, not those of the deleted one with the same
		// name.
		assertEquals("code 1111", ((JTextComponent) Gui.field(md, "txaDocumentDetails")).getText());

		// apagar o último documento do cofre esvazia o painel inteiro
		delete("Alarm");
		delete("Card");
		assertEquals("", ((JTextComponent) Gui.field(md, "txfDocumentName")).getText()
				+ ((JTextComponent) Gui.field(md, "txaDocumentDetails")).getText() + treeText());

		// o que foi salvo sobrevive à reabertura
		NoteCaseDocsBO bo = NoteCaseDocsBO.getInstance();
		bo.closeVault();
		bo.setKey("vault-password");
		assertTrue(bo.openVault());
		StringBuilder stored = new StringBuilder();
		for (Elemento e : bo.getLista()) {
			stored.append(e.getDocumentName()).append('=').append(e.getDocumentDetails()).append(e.getDocumentNotes()).append(' ');
		}
		// Deleted records stay stored with "#*del*#" appended to their details; notes are empty,
		// so they add nothing.
		assertEquals("Alarm=code 1111#*del*# Card=pin 4321#*del*# Alarm=code 9876#*del*# ", stored.toString());
	}
}
