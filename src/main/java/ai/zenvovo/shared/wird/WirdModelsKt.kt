package ai.zenvovo.shared.wird
