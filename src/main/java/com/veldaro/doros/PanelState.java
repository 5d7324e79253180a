package com.veldaro.doros;

/**
 * State handed to each panel slot when it is attached.
 */
final class PanelState {
}
