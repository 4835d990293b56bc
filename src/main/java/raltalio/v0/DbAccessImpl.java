/*
 * Stores one declaration's parsed objects as rows of the tables msj, bon, cote, pl, cote_z, av and
 * ev, using the connection _conn inherited from the base class. Most rows go through execute,
 * which prepares, binds, runs and closes a statement on each call. Rows of bon and cote can
 * instead be queued on two statements that stay open across calls, and are sent only when
 * executeBonBatch or executeCoteBatch runs. The msj row is first inserted and later filled in by
 * an update that finds it by dec_id, so insertMsjCon2 has to come first. Each SQLException becomes
 * an unchecked IllegalStateException, so a failed write stops the caller.
 */
package raltalio.v0;

import dec.DECDbAccessRoot;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes the declaration to the database (schema a4203.sql), on the connection that connectDB2
 * opened. Every row carries the declaration id _decId.
 */
public class DbAccessImpl extends DECDbAccessRoot
{
  /**
   * The direct and the batched path share this text, so both write the same columns in the same
   * order.
   */
  static final String INSERT_BON = "INSERT INTO bon (dec_id, id_b, nr_c, tot_b, tot_tva) VALUES (?, ?, ?, ?, ?)";
  static final String INSERT_COTE = "INSERT INTO cote (dec_id, id_bon, cota, tva) VALUES (?, ?, ?, ?)";

  /**
   * This value is copied into ignora_z only when insertMsjCon2 runs. It must be set before that
   * call, and a later change does not alter the stored row.
   */
  private boolean _flagIgnoraZ;
  private PreparedStatement _bonBatch;
  private PreparedStatement _coteBatch;

  public void setFlagIgnoraZ(boolean flagIgnoraZ)
  {
    _flagIgnoraZ = flagIgnoraZ;
  }

  public boolean getFlagIgnoraZ()
  {
    return _flagIgnoraZ;
  }

  public void insertMsjCon2(Msj msj)
  {
    // A true flag is stored as "D" and a false one as "N". ServerTest expects "D" or "N" according
    // to the ignoraZ it passes.
    execute("INSERT INTO msj (dec_id, id_m, nui, id_z, an, luna, cif, ignora_z) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
      _decId, msj._idM, msj._nui, msj._idZ, msj._an, msj._luna, msj._cif, _flagIgnoraZ ? "D" : "N");
  }

  public void updateMsjCon2(Msj msj)
  {
    // The WHERE clause matches by dec_id alone, so every msj row of the declaration is updated. If
    // no row was inserted, the update changes nothing and reports no error, because the update
    // count is not checked.
    execute("UPDATE msj SET id_r = ?, nr_av = ?, nr_b = ?, tot_b = ?, nr_bc = ?, tot_bc = ?, nr_a = ?, tot_a = ?, "
      + "nr_r = ?, tot_r = ?, nr_m = ?, tot_m = ?, tot_tva = ?, tot_tva_c = ?, tot_taxe = ?, tot_net = ?, "
      + "sume_serv_in = ?, sume_serv_out = ?, mon_ref = ?, nr_b_me = ?, cnt_atentionari = ? WHERE dec_id = ?",
      msj._idR, msj._nrAv, msj._nrB, msj._totB, msj._nrBC, msj._totBC, msj._nrA, msj._totA,
      msj._nrR, msj._totR, msj._nrM, msj._totM, msj._totTva, msj._totTvaC, msj._totTaxe, msj._totNet,
      msj._sume_serv_in, msj._sume_serv_out, msj._monRef, msj._nrBMe, msj._cntAtentionari, _decId);
  }

  public void insertBon(Bon bon)
  {
    execute(INSERT_BON, _decId, bon._idB, bon._nrC, bon._totB, bon._totTva);
  }

  public void insertCote(Cote cote)
  {
    execute(INSERT_COTE, _decId, cote._idBon, cote._cota, cote._tva);
  }

  public void insertPl(Pl pl)
  {
    execute("INSERT INTO pl (dec_id, tip_p, mon, val) VALUES (?, ?, ?, ?)", _decId, pl._tipP, pl._mon, pl._val);
  }

  public void insertCoteZ(CoteZ coteZ)
  {
    execute("INSERT INTO cote_z (dec_id, cota, val_op, tva) VALUES (?, ?, ?, ?)", _decId, coteZ._cota, coteZ._valOp, coteZ._tva);
  }

  public void insertAv(Msj msj)
  {
    execute("INSERT INTO av (dec_id, data) VALUES (?, ?)", _decId, msj._data);
  }

  public void insertEv(Msj msj)
  {
    execute("INSERT INTO ev (dec_id, data_i, data_f, tip_e) VALUES (?, ?, ?, ?)", _decId, msj._dataI, msj._dataF, msj._tipE);
  }

  public void insertBonBatch(Bon bon, Msj msj)
  {
    // addBatch returns the statement it used. Storing it back keeps the one statement that the
    // first call prepared, and later rows are queued on it.
    _bonBatch = addBatch(_bonBatch, INSERT_BON, _decId, bon._idB, bon._nrC, bon._totB, bon._totTva);
  }

  public void insertCoteBatch(ValidatorImpl.CoteSave cote, Msj msj)
  {
    _coteBatch = addBatch(_coteBatch, INSERT_COTE, _decId, cote._idBon, cote._cota, cote._tva);
  }

  public void executeBonBatch()
  {
    // Before any row is queued the field is still null, and then this flush does nothing.
    executeBatch(_bonBatch);
  }

  public void executeCoteBatch()
  {
    executeBatch(_coteBatch);
  }

  private void execute(String sql, Object... values)
  {
    // try-with-resources closes the statement even when binding or execution throws.
    try (PreparedStatement statement = _conn.prepareStatement(sql))
    {
      set(statement, values);
      statement.executeUpdate();
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private PreparedStatement addBatch(PreparedStatement statement, String sql, Object... values)
  {
    try
    {
      if (statement == null)
      {
        // The statement is prepared only on the first call. On later calls the sql argument is not
        // used.
        statement = _conn.prepareStatement(sql);
      }
      set(statement, values);
      // JDBC empties a statement's batch once executeBatch returns, so a later flush sends only
      // the rows queued after the previous one.
      statement.addBatch();
      return statement;
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private void executeBatch(PreparedStatement statement)
  {
    try
    {
      if (statement != null)
      {
        statement.executeBatch();
      }
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static void set(PreparedStatement statement, Object... values) throws SQLException
  {
    for (int i = 0; i < values.length; i++)
    {
      // JDBC parameter indexes start at 1, so values[0] binds the first "?". The order of the
      // values must follow the placeholders of the SQL.
      statement.setObject(i + 1, values[i]);
    }
  }
}
