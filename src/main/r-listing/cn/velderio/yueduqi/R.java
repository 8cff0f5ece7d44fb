package cn.velderio.yueduqi;

public final class R {
}
