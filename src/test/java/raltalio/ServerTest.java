/*
 * Runs the validator in SERVER mode against an in-memory H2 database and checks the stored rows
 * with plain SQL. server points the system property dbUrl at a fresh database and asserts that
 * validation yields no lines. row then reads the first row of a query back as text. One test
 * stores the example declaration directly, and the other sets batchInsert and checks that every
 * queued row reaches the tables.
 */
package raltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dec.Info;
import dec.ValidatorRoot;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The server mode writes the declaration to the database, direct and in batches. */
class ServerTest
{
  /**
   * Returns the six table counts and msj's ignora_z as one row. With more than one msj row there
   * would be one row for each, and row reads only the first.
   */
  static final String COUNTS = "SELECT (SELECT COUNT(*) FROM bon), (SELECT COUNT(*) FROM cote), (SELECT COUNT(*) FROM pl), "
    + "(SELECT COUNT(*) FROM cote_z), (SELECT COUNT(*) FROM av), (SELECT COUNT(*) FROM ev), ignora_z FROM msj";

  @AfterEach
  void clearSettings()
  {
    // The settings are system properties, so they are cleared after each test to keep one test's
    // mode from reaching the next.
    System.clearProperty("dbUrl");
    System.clearProperty("batchInsert");
  }

  static String server(String db, Info info)
  {
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the validator closes its
    // connection, so row can still read it. Each test passes its own name, "direct" or "batch", so
    // their rows do not mix.
    String url = "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:a4203.sql'";
    System.setProperty("dbUrl", url);
    // An empty list means validation produced no error or warning line.
    assertEquals(List.of(), new Validator().validate(info, ValidatorRoot.SERVER));
    return url;
  }

  static String row(String url, String sql) throws SQLException
  {
    try (Connection connection = DriverManager.getConnection(url);
         ResultSet rows = connection.createStatement().executeQuery(sql))
    {
      // Only the first row is read. If the query has no row, the getString call below fails.
      rows.next();
      StringBuilder row = new StringBuilder();
      for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++)
      {
        // Columns are joined by "|". An SQL NULL appears as the text "null".
        row.append(i > 1 ? "|" : "").append(rows.getString(i));
      }
      return row.toString();
    }
  }

  @Test
  void storesTheExample() throws Exception
  {
    Info info = ValidatorTest.info(ValidatorTest.example());
    // This id comes back as the leading 7 of the expected msj row.
    info._decId = 7;
    String url = server("direct", info);
    assertEquals("D", info.getValueP("ignoraZ"));
    assertEquals("7|1234567890201812010800000001|1234567890201812012300000001|2|142.80|22.80|120.00|RON|0|0",
      row(url, "SELECT dec_id, id_m, id_r, nr_b, tot_b, tot_tva, tot_net, mon_ref, nr_b_me, cnt_atentionari FROM msj"));
    // The counts read as 2 bons, 2 cote, and 1 row each of pl, cote_z, av and ev, followed by
    // ignora_z "D".
    assertEquals("2|2|1|1|1|1|D", row(url, COUNTS));
    // Sorting by id_bon descending makes the first row the cote of the second bon.
    assertEquals("0002|19|3.80", row(url, "SELECT id_bon, cota, tva FROM cote ORDER BY id_bon DESC"));
  }

  @Test
  void batchFlushesWhenTheBufferFillsAndAtTheEnd() throws Exception
  {
    // 10 bons of 11 cote: the buffer of 100 is flushed before the tenth bon, the rest at msj end
    StringBuilder bons = new StringBuilder();
    for (int i = 1; i <= 10; i++)
    {
      // With i = 1 the two fields give "09" and "001", and with i = 10 they give "18" and "010",
      // so each bon gets its own idB.
      bons.append(String.format("<bon idB=\"123456789020181201%02d000000010%03d\" totB=\"119.00\" totTva=\"19.00\">", 8 + i, i));
      // Ten bons of 11 cote each make the 110 cote rows expected below.
      bons.append("<cote cota=\"19\" tva=\"1.00\"/>".repeat(11)).append("</bon>");
    }
    // nrB is raised to 10 so that the declared count matches the generated bons.
    String xml = ValidatorTest.example("nrB=\"2\"", "nrB=\"10\"");
    // Everything from the first bon up to the rB element is replaced by the generated bons.
    xml = xml.substring(0, xml.indexOf("<bon")) + bons + xml.substring(xml.indexOf("<rB"));
    Info info = ValidatorTest.info(xml);
    // The "N" passed here is expected both from getValueP and in the ignora_z column.
    info.setValueP("ignoraZ", "N");
    System.setProperty("batchInsert", "D");
    String url = server("batch", info);
    assertEquals("N", info.getValueP("ignoraZ"));
    assertEquals("10|110|1|1|1|1|N", row(url, COUNTS));
  }
}
