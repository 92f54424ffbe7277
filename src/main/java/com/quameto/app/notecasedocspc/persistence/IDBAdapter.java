/*
 * Contract for a store that keeps each element as a byte array under its UUID. It covers
 * single-record writes and deletes, whole-table listings, a table check and a version number, and
 * most operations report failures as SQLException.
 */
package com.quameto.app.notecasedocspc.persistence;

import com.quameto.app.notecasedocspc.model.Agregador;
import com.quameto.app.notecasedocspc.model.Elemento;

import java.sql.SQLException;
import java.util.List;

public interface IDBAdapter {

	public boolean checkElementTableExists() throws SQLException;
	public void insert(String uuid, byte[] elemento) throws SQLException;
	public void update(String uuid, byte[] elemento) throws SQLException;
	public void delete(String uuid) throws SQLException;
	public List<Elemento> listAll() throws SQLException;
	public int getDatabaseVersion();
	public List<Agregador> listSource() throws SQLException;
	public boolean updateNewList(List<Elemento> list, String condicao);
	
}
