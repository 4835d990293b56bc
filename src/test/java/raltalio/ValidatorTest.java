package raltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dec.Info;
import dec.ValidatorRoot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Offline validation and extraction of the README's example, and the rules, through the host's stand-in. */
class ValidatorTest
{
  /** The README's example, with each pair of (text, replacement) applied. */
  static String example(String... replacements) throws IOException
  {
    // The path is relative, so the tests must run from the project root.
    String xml = Files.readString(Path.of("examples/a4203.xml"));
    // Arguments come in (text, replacement) pairs. An odd count throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < replacements.length; i += 2)
    {
      // Checking that the text is present makes a mistyped text fail here, instead of quietly
      // validating the unchanged example.
      assertTrue(xml.contains(replacements[i]), replacements[i]);
      // replace changes every occurrence, not just the first one.
      xml = xml.replace(replacements[i], replacements[i + 1]);
    }
    return xml;
  }

  /** Info with the README's parameters, for a file under target/ holding xml. */
  static Info info(String xml) throws IOException
  {
    // target/ must already exist, because createTempFile does not create the directory.
    Path file = Files.createTempFile(Path.of("target"), "a4203", ".xml");
    Files.writeString(file, xml);
    Info info = new Info();
    info.setValueP("xmlFileName", file.toString());
    info.setValueP("nui", "1234567890");
    info.setValueP("minZ", "1");
    info.setValueP("maxZ", "9999");
    info.setValueP("tipAMEF", "U");
    info.setValueP("dataCertificatNUI", "20180524000000");
    info.setValueP("a4200DecId", "1");
    return info;
  }

  @Test
  void offlineValidatesAndHandsBackTheValues() throws IOException
  {
    Info info = info(example());
    assertEquals(List.of(), new Validator().validate(info, ValidatorRoot.OFFLINE));
    assertEquals("1234567890201812010800000001", info.getValue("idMsj"));
    assertEquals("0001", info.getValue("idZ"));
    assertEquals("2018", info._an);
    assertEquals("12", info._luna);
    assertEquals("12345678", info._cif);
    assertEquals("0001|20181201080000|2|142.80|0|20181201090000|20181201230000", info.getValue("dateBonuri"));
  }

  @Test
  void extractionStopsAfterMsj() throws IOException
  {
    // the wrong rB.nrB is never read
    Info info = info(example("nrB=\"2\"", "nrB=\"3\""));
    assertEquals(List.of(), new Validator().validate(info, ValidatorRoot.EXTRACT));
    assertEquals("1234567890201812010800000001", info.getValue("idMsj"));
    assertEquals("0001", info.getValue("idZ"));
    assertEquals("2018", info._an);
    assertEquals("12", info._luna);
    // Values that are set only after msj, such as cif and dateBonuri, stay null when extraction
    // stops.
    assertNull(info._cif);
    assertNull(info.getValue("dateBonuri"));
  }

  /**
   * The delimiter is | so that cells can hold commas. JUnit trims unquoted cells, so padding
   * spaces do not matter, and '' is an empty string, which deletes the matched text.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "idM=\"1234567890           | idM=\"1234567899                        | ERROR R2.2",
    "idM=\"1234567890           | idM=\"123456789                         | ERROR R14.3",
    "0010002\"                  | 0010003\"                               | WARNING R4.6",
    "0010002\"                  | 0010001\"                               | ERROR R4.7",
    "<cote cota=\"19\" tva=\"3.80\"/> | ''                                   | ERROR R7",
    "cota=\"19\" tva=\"3.80\"   | cota=\"7\" tva=\"3.80\"                  | WARNING R9.1",
    "nrB=\"2\"                  | nrB=\"3\"                               | ERROR R16",
    "monRef=\"RON\"             | monRef=\"EUR\"                          | ERROR R32",
    "<pl tipP=\"1\" mon=\"RON\" val=\"142.80\"/> | <pl tipP=\"1\" mon=\"RON\" val=\"100\"/><pl tipP=\"1\" mon=\"RON\" val=\"42.80\"/> | ERROR R33",
    "cota=\"19\" tva=\"3.80\"   | cota=\"5\" tva=\"3.80\"                  | ERROR R38",
    "<coteZ cota=\"19\"         | <coteZ cota=\"7\"                       | WARNING R39.1",
    "monRef=\"RON\"             | monRef=\"XYZ\"                          | ERROR XML [zi fiscala Z0001] monRef",
    "tipP=\"1\"                 | tipP=\"99\"                             | ERROR XML [zi fiscala Z0001] tipP",
    "nrC=\"1\"                  | nrC=\"1\" foo=\"1\"                     | ERROR XML [zi fiscala Z0001] foo",
    "<pl                        | <cote cota=\"19\" tva=\"1.00\"/><pl      | ERROR XML [zi fiscala Z0001]: <cote> nu este permis",
  })
  void rules(String text, String replacement, String expected) throws IOException
  {
    List<String> lines = new Validator().validate(info(example(text, replacement)), ValidatorRoot.OFFLINE);
    // Passes when any line begins with the expected text, so other errors or warnings may also
    // appear. On failure, all lines are shown.
    assertTrue(lines.stream().anyMatch(line -> line.startsWith(expected)), lines.toString());
  }
}
