// Stands in for io.realm.Case (Realm Java): whether RealmQuery.contains compares letters with case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
