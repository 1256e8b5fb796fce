// Stand-in for Mojang's DefaultVertexFormat (host, not rebuilt): the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85813_ = new VertexFormat();
    public static final VertexFormat f_85815_ = new VertexFormat();
}
