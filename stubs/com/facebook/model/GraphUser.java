// Stand-in for the Facebook SDK's GraphUser: a friend as the picker is given it. Any field may be
// null (a friend without a middle name or a shared birthday).
package com.facebook.model;

public class GraphUser {

    private final String id, name, firstName, middleName, lastName, birthday;

    public GraphUser(String id, String name, String firstName, String middleName, String lastName, String birthday) {
        this.id = id;
        this.name = name;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.birthday = birthday;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getFirstName() { return firstName; }
    public String getMiddleName() { return middleName; }
    public String getLastName() { return lastName; }
    public String getBirthday() { return birthday; }

    /** The name the picker's list shows. */
    @Override
    public String toString() {
        return name;
    }
}
