package com.bellarex.portmapper.enumeration;

/** Stand-in for the maker's port-mapping library (com.bellarex.portmapper, not available): the mapped protocol. */
public enum ProtocolType {
    UDP
}
