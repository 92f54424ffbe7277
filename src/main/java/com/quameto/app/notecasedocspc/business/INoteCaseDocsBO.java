/*
 * Declares opening and closing a vault and adding, saving and removing an Elemento, each returning
 * a boolean, plus getLastMessage for the latest Message.
 */
package com.quameto.app.notecasedocspc.business;

import com.quameto.app.notecasedocspc.model.Elemento;
import com.quameto.app.notecasedocspc.model.Message;

public interface INoteCaseDocsBO {

	boolean openVault();

	boolean closeVault();

	boolean addElement(Elemento elemento);

	boolean saveElement(Elemento elemento);

	boolean removeElement(Elemento elemento);

	Message getLastMessage();

}
