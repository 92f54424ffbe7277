package com.quameto.app.notecasedocspc.model;

/**
 * Código e texto da última mensagem do NoteCaseDocsBO.
 */
public class Message {
	/**
	 * No getters: the values are only set by the constructor.
	 */
	private int codigo;
	private String texto;

	public Message(int codigo, String texto) {
		this.codigo = codigo;
		this.texto = texto;
	}
}
