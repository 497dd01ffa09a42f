/*
 * Maps service name strings to constants: fromString matches case-insensitively by lowercasing the
 * input and returns null for unknown names. A null input throws NullPointerException, and toString
 * returns the lowercase name.
 */
package com.evernote.note.composer;

enum ServiceType {

  EVERNOTE("evernote");

  private String name;

  private ServiceType(String name) {
    this.name = name;
  }

  public static ServiceType fromString(String service) {
    String serviceName = service.toLowerCase();
    for (ServiceType type : values()) {
      if (serviceName.equals(type.name)) {
        return type;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return name;
  }
}
