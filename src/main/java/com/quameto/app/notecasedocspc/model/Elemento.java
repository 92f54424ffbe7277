package com.quameto.app.notecasedocspc.model;

import java.util.Date;
import java.util.Objects;

/**
 * Um documento do cofre. O hashArmazenado é o hashCode dos campos de texto,
 * guardado junto do registro encriptado para conferir a decriptação.
 */
public class Elemento implements Comparable<Elemento> {
	/**
	 * UUID decides equals; only the text fields below feed hashCode.
	 */
	private String UUID;
	private String documentCategory;
	private String documentName;
	private String documentDetails;
	private String documentNotes;
	private String documentSecret;
	private Date dataModificacao;
	private int hashArmazenado;
	/**
	 * getLob and setLob hand over this same array, not a copy.
	 */
	private byte[] lob;

	public Elemento() {
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public String getDocumentCategory() {
		return documentCategory;
	}

	public void setDocumentCategory(String documentCategory) {
		this.documentCategory = documentCategory;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDocumentDetails() {
		return documentDetails;
	}

	public void setDocumentDetails(String documentDetails) {
		this.documentDetails = documentDetails;
	}

	public String getDocumentNotes() {
		return documentNotes;
	}

	public void setDocumentNotes(String documentNotes) {
		this.documentNotes = documentNotes;
	}

	public String getDocumentSecret() {
		return documentSecret;
	}

	public void setDocumentSecret(String documentSecret) {
		this.documentSecret = documentSecret;
	}

	public Date getDataModificacao() {
		return dataModificacao;
	}

	public void setDataModificacao(Date dataModificacao) {
		this.dataModificacao = dataModificacao;
	}

	public int getHashArmazenado() {
		return hashArmazenado;
	}

	public void setHashArmazenado(int hashArmazenado) {
		this.hashArmazenado = hashArmazenado;
	}

	public byte[] getLob() {
		return lob;
	}

	public void setLob(byte[] lob) {
		this.lob = lob;
	}

	/**
	 * Só os campos de texto: a data é gravada com precisão de segundos.
	 */
	@Override
	public int hashCode() {
		// A null field counts as 0 in Objects.hash; any change to a text field changes the result.
		return Objects.hash(documentCategory, documentName, documentDetails, documentNotes, documentSecret);
	}

	/**
	 * O mesmo registro é o mesmo UUID.
	 */
	@Override
	public boolean equals(Object obj) {
		// Two elements whose UUID is null are equal.
		return obj instanceof Elemento && Objects.equals(UUID, ((Elemento) obj).UUID);
	}

	/**
	 * Ordena por categoria e depois por nome.
	 */
	@Override
	public int compareTo(Elemento outro) {
		// Case-sensitive order; throws NullPointerException if a category or name is null on
		// either side.
		int resultado = documentCategory.compareTo(outro.documentCategory);
		return resultado != 0 ? resultado : documentName.compareTo(outro.documentName);
	}
}
