package io.github.torvivel.coloroslyrics.provider.core;

public final class R {
    private R() {}
}
