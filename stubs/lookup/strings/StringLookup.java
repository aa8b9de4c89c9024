package lookup.strings;

/** Stand-in for the hidden-string table: see strings.encoded.StringLookup. */
public class StringLookup extends strings.encoded.StringLookup {
}
