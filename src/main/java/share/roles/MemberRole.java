/*
 * Member roles with numeric codes; getRole and valueOf(int) both fold MANAGER into MANAGER_CONTENT
 * and MEMBER_READ_AND_WRITE into MEMBER_READ, so valueOf(r.getRole()) gives r back for every other
 * role.
 */
package share.roles;

public enum MemberRole {
    ROLE_NONE(0),
    OWNER(1),
    MANAGER(2),
    MANAGER_CONTENT(3),
    MEMBER_READ_AND_WRITE(4),
    MEMBER_READ(5);

    private final int mRole;

    MemberRole(int role) {
        mRole = role;
    }

    public int getRole() {
        // MANAGER and MEMBER_READ_AND_WRITE report the value of the role that follows them
        int role = mRole;
        if (role == 2 || role == 4) {
            role++;
        }
        return role;
    }

    /**
     * Overloads the enum's valueOf(String). Example: 4 gives MEMBER_READ, and an unknown code such
     * as 9 gives ROLE_NONE.
     */
    public static MemberRole valueOf(int role) {
        for (MemberRole r : values()) {
            if (r.mRole == role) {
                MemberRole match = r;
                // normalize the roles
                if (match == MANAGER) {
                    match = MANAGER_CONTENT;
                }
                if (match == MEMBER_READ_AND_WRITE) {
                    match = MEMBER_READ;
                }
                return match;
            }
        }
        return ROLE_NONE;
    }
}
