// Stand-in for Cling's PersonWithRole: a name with an optional role (e.g. "Performer").
package org.fourthline.cling.support.model;

public class PersonWithRole {
    private final String name;
    private final String role;

    public PersonWithRole(String name) {
        this(name, null);
    }

    public PersonWithRole(String name, String role) {
        this.name = name;
        this.role = role;
    }

    public String getName() { return name; }
    public String getRole() { return role; }

    @Override public String toString() { return name; }
}
