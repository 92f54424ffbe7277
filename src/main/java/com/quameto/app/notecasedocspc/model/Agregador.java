package com.quameto.app.notecasedocspc.model;

/**
 * Agrupa o UUID e o textoSecreto (em hexadecimal) de um registro
 *
 */
public class Agregador {
	/**
	 * Public fields with no checks; both stay null until assigned.
	 */
	public String UUID;

	public String textoSecreto;
}
