package com.tormelin.bookshelf;

import com.tormelin.netprotocol.ProtocolData;

/** The end-of-chapter book (H7) shown in a screen's title bar, and how visible that bar is. */
public abstract class H7ControllerBase {
    private ProtocolData.EndChapterBookInfoDto dto;

    public ProtocolData.EndChapterBookInfoDto getDto() {
        return dto;
    }

    public void setDto(ProtocolData.EndChapterBookInfoDto dto) {
        this.dto = dto;
        onDtoChanged(dto);
    }

    protected abstract void onDtoChanged(ProtocolData.EndChapterBookInfoDto dto);

    public abstract void setAlpha(float alpha);
}
