/*
 * Sorts in place with bubble sort, repeating full passes over adjacent pairs until a pass makes no
 * swap; one method orders Elemento entries by UUID, the other a String array.
 */
package com.quameto.app.notecasedocspc.network;

import com.quameto.app.notecasedocspc.model.Elemento;

import java.util.List;

/**
 * Utilizado para reordenar os registros
 * 
 */
public class BSort {

	/**
	 * Ordena a lista de Elementos pelo UUID
	 * 
	 * @param lista
	 */
	public void bubbleSortElemento(List<Elemento>lista) {
		// One scratch Elemento is reused for every swap; element objects stay at their list
		// positions and only their nine copied properties move between them, so outside references
		// to an entry see its new contents.
		Elemento tmp = new Elemento();
		boolean changed;
		// Each pass carries the largest remaining value to the end, so a list of n entries needs
		// at most n passes, the last one making no swap.
		do {
			changed = false;
			// With zero or one entry the loop body never runs, changed stays false and the method
			// returns at once.
			for (int i = 0; i < lista.size() - 1; i++) {
				// Ascending order: UUIDs "b" then "a" compare greater than zero and are swapped;
				// equal UUIDs are left where they are.
				if (lista.get(i).getUUID().compareTo(lista.get(i+1).getUUID()) > 0) {
					
					// Guardando o elemento 0 na 'lixeira'
					tmp.setDocumentCategory(lista.get(i).getDocumentCategory());
					tmp.setDocumentName(lista.get(i).getDocumentName());
					tmp.setDocumentDetails(lista.get(i).getDocumentDetails());
					tmp.setDocumentSecret(lista.get(i).getDocumentSecret());
					tmp.setDocumentNotes(lista.get(i).getDocumentNotes());
					tmp.setDataModificacao(lista.get(i).getDataModificacao());
					tmp.setUUID(lista.get(i).getUUID());
					tmp.setHashArmazenado(lista.get(i).getHashArmazenado());
					tmp.setLob(lista.get(i).getLob());
					
					// Movendo o posterior
					lista.get(i).setDocumentCategory(lista.get(i+1).getDocumentCategory());
					lista.get(i).setDocumentName(lista.get(i+1).getDocumentName());
					lista.get(i).setDocumentDetails(lista.get(i+1).getDocumentDetails());
					lista.get(i).setDocumentSecret(lista.get(i+1).getDocumentSecret());
					lista.get(i).setDocumentNotes(lista.get(i+1).getDocumentNotes());
					lista.get(i).setDataModificacao(lista.get(i+1).getDataModificacao());
					lista.get(i).setUUID(lista.get(i+1).getUUID());
					lista.get(i).setHashArmazenado(lista.get(i+1).getHashArmazenado());
					lista.get(i).setLob(lista.get(i+1).getLob());
					
					// Repondo o anterior
					lista.get(i+1).setDocumentCategory(tmp.getDocumentCategory());
					lista.get(i+1).setDocumentName(tmp.getDocumentName());
					lista.get(i+1).setDocumentDetails(tmp.getDocumentDetails());
					lista.get(i+1).setDocumentSecret(tmp.getDocumentSecret());
					lista.get(i+1).setDocumentNotes(tmp.getDocumentNotes());
					lista.get(i+1).setDataModificacao(tmp.getDataModificacao());
					lista.get(i+1).setUUID(tmp.getUUID());
					lista.get(i+1).setHashArmazenado(tmp.getHashArmazenado());
					lista.get(i+1).setLob(tmp.getLob());
					
					changed = true;
				}
			}
		}
		while (changed);
	}

	/**
	 * Ordena um array de Strings
	 * 
	 * @param array
	 */
	public void bubbleSortString(String[] array) {
		String tmp = "";
		boolean changed;
		do {
			changed = false;
			for (int i = 0; i < array.length - 1; i++) {
				// String.compareTo orders by UTF-16 code unit, so ["b", "a", "B"] ends as ["B",
				// "a", "b"].
				if (array[i].compareTo(array[i+1]) > 0) {
					// Guardando o elemento 0 na 'lixeira'
					tmp = array[i];
					// Movendo o posterior
					array[i] = array[i+1];
					// Repondo o anterior
					array[i+1] = tmp;
					changed = true;
				}
			}
		}
		while (changed);
	}
}
